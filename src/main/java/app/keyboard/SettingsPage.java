package app.keyboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelrarex.keyboard.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * The base of every settings page: the page's section, the activity's theme, row factory and
 * preferences, the rows it registered under their setting keys (so a search result can open the
 * page at its row), and its switch rows, which refreshState re-reads.
 */
public abstract class SettingsPage {
    public final SettingsActivity activity;
    public final SettingsSection section;
    public final ThemeStyles theme;
    public final CardBuilder rowFactory;
    public final AppPrefs prefStore;
    /** Set by wrapInScroll; a search result scrolls it to its row. */
    public ScrollView scrollView;
    /** Told whether the page is scrolled away from the top; the activity sets it. */
    public Function1 changeListener;
    public final HashMap<String, View> registeredViews = new HashMap<>();
    /**
     * The switch rows in page order, each with its setting, its default and the row it needs on
     * (null when it needs none).
     */
    public final ArrayList<Object[]> toggles = new ArrayList<>();
    /** Reads a switch setting with the keyboard's own default for it. */
    public final Function1 isOn;

    protected SettingsPage(SettingsActivity activity, SettingsSection section) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(section, "section");
        this.activity = activity;
        this.section = section;
        this.theme = activity.getDesign();
        this.rowFactory = activity.getKit();
        this.prefStore = activity.getPrefs();
        this.isOn = new PreferenceReader(1, activity, SettingsActivity.class, "isOn", "isOn(Ljava/lang/String;)Z");
    }

    public abstract View createView();

    /**
     * Sets every switch row from its setting; a row that needs another one is grayed out, and
     * says which, while that one is off.
     */
    public void refreshState() {
        for (Object[] toggle : this.toggles) {
            SwitchRow row = (SwitchRow) toggle[0];
            LanguageSpec spec = (LanguageSpec) toggle[1];
            SwitchView view = row.toggle;
            if (view != null) {
                view.setChecked(this.prefStore.prefs.getBoolean(spec.languageCode, ((Boolean) toggle[2]).booleanValue()), false);
            }
            LanguageSpec parent = (LanguageSpec) toggle[3];
            if (parent != null) {
                row.setBlocked(((Boolean) this.isOn.invoke(parent.languageCode)).booleanValue() ? null : "Needs " + parent.wordsFile);
            }
        }
    }

    /** Told whether the on-screen keyboard covers the bottom of the screen. */
    public void onVisibilityChanged(boolean imeShown) {
    }

    /** Whether the bar is tinted while the page is scrolled. */
    public boolean isVisibleInSearch() {
        return true;
    }

    public final void registerView(View view, LanguageSpec spec) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(spec, "spec");
        this.registeredViews.put(spec.languageCode, view);
    }

    public final View viewFor(String key) {
        return this.registeredViews.get(key);
    }

    public final FixedSizeView makeSpacer(int dp) {
        return KeyboardUtils.createNonAccessibleView(this.activity, 1, this.theme.dpToPx(dp));
    }

    /** Stacks the views in a column with 16 dp at the sides, in a ScrollView that tints the bar. */
    public final ScrollView wrapInScroll(View... views) {
        LinearLayout column = this.rowFactory.createColumn((View[]) Arrays.copyOf(views, views.length));
        column.setPaddingRelative(this.theme.dpToPx(16), 0, this.theme.dpToPx(16), this.theme.dpToPx(24));
        ScrollView scroll = new ScrollView(this.activity);
        scroll.setFillViewport(true);
        scroll.addView(column);
        scroll.setOnScrollChangeListener(new ScrollWatcher(this));
        this.scrollView = scroll;
        return scroll;
    }

    /**
     * A switch row for a boolean setting. A dependent row needs the nearest earlier row on this page
     * that is not dependent itself.
     */
    public final SwitchRow toggleRow(LanguageSpec spec, boolean defaultOn, boolean dependent) {
        Intrinsics.checkNotNullParameter(spec, "spec");
        SwitchRow row = CardBuilder.createSheet(this.rowFactory, spec.wordsFile, spec.bigramsFile, 0);
        row.showSwitch(this.prefStore.prefs.getBoolean(spec.languageCode, defaultOn), new MultiTask(this, spec, 11));
        registerView(row, spec);
        LanguageSpec parent = null;
        if (dependent) {
            for (int i = this.toggles.size() - 1; i >= 0; i--) {
                Object[] earlier = this.toggles.get(i);
                if (earlier[3] == null) {
                    parent = (LanguageSpec) earlier[1];
                    break;
                }
            }
        }
        this.toggles.add(new Object[]{row, spec, Boolean.valueOf(defaultOn), parent});
        return row;
    }
}
