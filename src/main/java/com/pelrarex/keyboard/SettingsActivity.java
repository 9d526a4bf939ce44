package com.pelrarex.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import app.keyboard.ActionClickListener;
import app.keyboard.AppPrefs;
import app.keyboard.AppearancePage;
import app.keyboard.BackCallback;
import app.keyboard.BackCompat;
import app.keyboard.CardBuilder;
import app.keyboard.CountedItem;
import app.keyboard.DictionaryPage;
import app.keyboard.DictionaryStore;
import app.keyboard.EditorDoneListener;
import app.keyboard.HeatMapPage;
import app.keyboard.IconType;
import app.keyboard.ImportExportTask;
import app.keyboard.MultiTask;
import app.keyboard.NavBarHelper;
import app.keyboard.OptionSheet;
import app.keyboard.PersonalSection;
import app.keyboard.PersonalStore;
import app.keyboard.PrefsChangeListener;
import app.keyboard.ScrollTask;
import app.keyboard.SettingsAction;
import app.keyboard.HomePage;
import app.keyboard.SettingsPage;
import app.keyboard.SimplePage;
import app.keyboard.SettingsSearchPage;
import app.keyboard.SettingsSection;
import app.keyboard.SettingsTask;
import app.keyboard.SettingsTextWatcher;
import app.keyboard.TextStyle;
import app.keyboard.ThemeHistory;
import app.keyboard.ThemeStyles;
import app.keyboard.TutorialPage;
import app.keyboard.TypingSettingsPage;
import app.keyboard.UiTask;
import app.keyboard.UpdateState;
import app.keyboard.WindowHelper;
import app.keyboard.WindowInsetsPadder;
import app.keyboard.AnimationEndListener;

/**
 * The settings screen: a bar (back, the page title or the search box, search and the box to try the
 * keyboard in), the current page under it, a toast bar, and the try-it box at the bottom. Pages
 * stack from the home page; back returns to the one below, and closes the screen from home.
 */
public final class SettingsActivity extends Activity {
    /** Request codes: the microphone permission, a picture, the export file and the import file. */
    public static final int REQUEST_MIC = 7;
    public static final int REQUEST_PICTURE = 8;
    public static final int REQUEST_EXPORT = 21;
    public static final int REQUEST_IMPORT = 22;

    private AppPrefs prefs;
    private ThemeStyles design;
    private CardBuilder kit;
    private DictionaryStore lazyState;
    private ThemeHistory looks;
    private InputMethodManager inputMethodManager;
    /** Export and import: its activity is this one; its theme holds the export passphrase until the file is chosen. */
    public CardBuilder transfer;

    /** The back stack of sections, [HOME] at first; each entry keeps its page's scroll position. */
    private final ThemeHistory stack = new ThemeHistory(new ArrayList());
    private SettingsPage page;
    private View pageView;

    public ViewGroup host;
    public View bar;
    public View toastBar;
    public EditText searchBox;
    public View searchClear;
    public String searchQuery = "";
    public EditText dockBox;
    /** True while the on-screen keyboard rises above the system bars. */
    public boolean isBackward;
    public final SettingsTask hostRunnable = new SettingsTask(this, 0);
    public final SettingsTask toastHider = new SettingsTask(this, 1);
    /** The sheets now open; they are closed with the screen. */
    public final ArrayList<OptionSheet> pendingTasks = new ArrayList<>();

    private TextView title;
    private TextView toastText;
    private TextView toastAction;
    private View backButton;
    private View dockRow;
    private boolean personalWaitStarted;
    private final PrefsChangeListener prefsListener = new PrefsChangeListener(this, 1);

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        prefs = new AppPrefs(this);
        design = new ThemeStyles(this);
        kit = new CardBuilder(this, design);
        transfer = new CardBuilder(this, null);
        looks = new ThemeHistory((Object) this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        getWindow().setBackgroundDrawable(new ColorDrawable(design.backgroundColor));
        if (Build.VERSION.SDK_INT >= 30) {
            WindowHelper.disableFitsSystemWindows(getWindow());
        }
        if (Build.VERSION.SDK_INT >= 29) {
            NavBarHelper.disableNavBarContrast(getWindow());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setOnApplyWindowInsetsListener(new WindowInsetsPadder(this, root));

        LinearLayout topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setMinimumHeight(design.dpToPx(64));
        topBar.setPaddingRelative(design.dpToPx(4), 0, design.dpToPx(4), 0);
        bar = topBar;
        backButton = kit.createIconButton(IconType.BACK, "Back", design.onSurfaceColor, new SettingsAction(this, 2));
        title = design.createTextView("", TextStyle.TITLE, design.onSurfaceColor);
        title.setPaddingRelative(design.dpToPx(12), 0, 0, 0);
        searchBox = kit.createTextField(1, "Search settings");
        searchBox.addTextChangedListener(new SettingsTextWatcher(0, this));
        searchBox.setOnEditorActionListener(new EditorDoneListener(this, searchBox));
        searchClear = kit.createIconButton(IconType.CLOSE, "Clear", design.iconColor, new SettingsAction(this, 3));
        topBar.addView(backButton);
        topBar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        topBar.addView(searchBox, new LinearLayout.LayoutParams(0, -2, 1f));
        topBar.addView(searchClear);
        topBar.addView(kit.createIconButton(IconType.SEARCH, "Search settings", design.onSurfaceColor, new SettingsAction(this, 4)));
        topBar.addView(kit.createIconButton(IconType.KEYBOARD, "Try the keyboard", design.onSurfaceColor, new SettingsAction(this, 5)));
        root.addView(topBar, new LinearLayout.LayoutParams(-1, -2));

        host = new FrameLayout(this);
        root.addView(host, new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout toast = new LinearLayout(this);
        toast.setOrientation(LinearLayout.HORIZONTAL);
        toast.setGravity(Gravity.CENTER_VERTICAL);
        toast.setBackground(ThemeStyles.createRoundedDrawable(design, design.inverseSurfaceColor, 12, 0, 4));
        toast.setPaddingRelative(design.dpToPx(16), design.dpToPx(12), design.dpToPx(8), design.dpToPx(12));
        toastText = design.createTextView("", TextStyle.BODY, design.inverseOnSurfaceColor);
        toastAction = design.createTextView("", TextStyle.LABEL, design.inversePrimaryColor);
        toastAction.setPaddingRelative(design.dpToPx(8), 0, design.dpToPx(8), 0);
        toast.addView(toastText, new LinearLayout.LayoutParams(0, -2, 1f));
        toast.addView(toastAction);
        toast.setVisibility(View.GONE);
        toast.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        toastBar = toast;
        LinearLayout.LayoutParams toastParams = new LinearLayout.LayoutParams(-1, -2);
        toastParams.setMargins(design.dpToPx(12), design.dpToPx(4), design.dpToPx(12), design.dpToPx(8));
        root.addView(toast, toastParams);

        LinearLayout dock = new LinearLayout(this);
        dock.setOrientation(LinearLayout.HORIZONTAL);
        dock.setGravity(Gravity.CENTER_VERTICAL);
        dock.setPaddingRelative(design.dpToPx(12), design.dpToPx(4), design.dpToPx(4), design.dpToPx(4));
        dockBox = kit.createTextField(1, "Type here to try the keyboard");
        dockBox.addTextChangedListener(new SettingsTextWatcher(1, this));
        dockBox.setOnEditorActionListener(new EditorDoneListener(this, dockBox));
        dock.addView(dockBox, new LinearLayout.LayoutParams(0, -2, 1f));
        dock.addView(kit.createIconButton(IconType.CLOSE, "Close the box", design.iconColor, new SettingsAction(this, 6)));
        dock.setVisibility(View.GONE);
        dockRow = dock;
        root.addView(dock, new LinearLayout.LayoutParams(-1, -2));

        setContentView(root);
        if (Build.VERSION.SDK_INT >= 30) {
            // Dark icons on the light palette, light ones on the dark.
            WindowHelper.setBarAppearance(getWindow().getInsetsController(), design.isDarkMode ? 0 : 24);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            BackCompat.registerCallback(getOnBackInvokedDispatcher(), new BackCallback(this));
        }
        prefs.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        showPage();
        // The keyboard's microphone key opens the settings this way while the permission is missing.
        if (getIntent().getBooleanExtra("ask_mic", false) && !hasMicPermission()) {
            requestMicPermission();
        }
        UpdateState.checkForUpdate(this, false);
        // After an update, the first start offers the change log.
        String version = getVersionName();
        String lastVersion = prefs.prefs.getString("last_version", null);
        if (!version.equals(lastVersion)) {
            prefs.prefs.edit().putString("last_version", version).apply();
            if (lastVersion != null) showToast("Updated to version " + version, "What's new", new SettingsAction(this, 8));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        UpdateState.listener = new SettingsAction(this, 0);
    }

    @Override
    protected void onStop() {
        UpdateState.listener = null;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard may have been switched on in the system's settings meanwhile.
        hostRunnable.run();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system's keyboard picker does not pause the screen; it only takes the focus.
        if (hasFocus) {
            hostRunnable.run();
        }
    }

    @Override
    protected void onDestroy() {
        prefs.prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        for (OptionSheet sheet : new ArrayList<>(pendingTasks)) {
            sheet.dismiss();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        popPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_MIC) {
            hostRunnable.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        switch (requestCode) {
            case REQUEST_PICTURE:
                if (uri != null) {
                    ThreadsKt.thread(true, false, null, "background-picture", -1, new MultiTask(looks, uri, 10));
                }
                return;
            case REQUEST_EXPORT: {
                char[] passphrase = (char[]) transfer.theme;
                transfer.theme = null;
                if (passphrase == null) {
                    return;
                }
                if (uri == null) {
                    Arrays.fill(passphrase, ' ');
                    return;
                }
                OptionSheet progress = transfer.showProgress("Saving\u2026");
                ThreadsKt.thread(true, false, null, "personal-export", -1, (Function0) new ImportExportTask(transfer, passphrase, uri, progress, 3));
                return;
            }
            case REQUEST_IMPORT:
                if (uri != null) {
                    ThreadsKt.thread(true, false, null, "personal-import", -1, new MultiTask(transfer, uri, 12));
                }
                return;
            default:
                return;
        }
    }

    public ThemeStyles getDesign() {
        return design;
    }

    public CardBuilder getKit() {
        return kit;
    }

    public AppPrefs getPrefs() {
        return prefs;
    }

    /** The personal store, loading in the background on first use. */
    public DictionaryStore getLazyState() {
        if (lazyState == null) {
            lazyState = (DictionaryStore) new SettingsAction(this, 1).invoke();
        }
        return lazyState;
    }

    /** The picture and colour actions of the Appearance page, which work on this screen. */
    public ThemeHistory getLooks() {
        return looks;
    }

    public InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    public String getVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean hasMicPermission() {
        return checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
    }

    /** The same, for Kotlin's activity.hasMicPermission. */
    public boolean getHasMicPermission() {
        return hasMicPermission();
    }

    /** Whether the keyboard is switched on in the system's list of keyboards. */
    public boolean isOwnImeEnabled() {
        for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the keyboard is the one the phone types with. */
    public boolean isDefaultIme() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return id != null && id.startsWith(getPackageName() + "/");
    }

    public void requestMicPermission() {
        requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, REQUEST_MIC);
    }

    public void openKeyboardSettings() {
        startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
    }

    public void showKeyboardPicker() {
        inputMethodManager.showInputMethodPicker();
    }

    public SettingsPage currentPage() {
        return page;
    }

    /**
     * Opens the section's page, above the current one or back down to it if it is on the stack;
     * with a setting's key, scrolls to that setting's row and flashes it.
     */
    public void navigateTo(SettingsSection section, String key) {
        if (page != null && page.scrollView != null) {
            stack.current().count = page.scrollView.getScrollY();
        }
        if (stack.navigateTo(section)) {
            showPage();
        }
        if (key != null && page != null) {
            View row = page.viewFor(key);
            if (row != null) {
                host.post(new UiTask(page, row, 2));
            }
        }
    }

    public void openSection(SettingsSection section) {
        navigateTo(section, null);
    }

    /** Back: the page below, or closes the screen from the home page. */
    public void popPage() {
        ArrayList items = (ArrayList) stack.value;
        if (items.size() <= 1) {
            finish();
            return;
        }
        items.remove(items.size() - 1);
        showPage();
        ScrollView scroll = page.scrollView;
        int scrollY = stack.current().count;
        if (scroll != null && scrollY > 0) {
            scroll.post(new ScrollTask(scroll, scrollY));
        }
    }

    public void refreshAll() {
        hostRunnable.run();
    }

    /** Refreshes the page once the personal store has loaded, if it has not yet. */
    public void startPersonalWait() {
        if (personalWaitStarted || getLazyState().isLoaded()) {
            return;
        }
        personalWaitStarted = true;
        ThreadsKt.thread(true, false, null, "personal-wait", -1, new SettingsAction(this, 7));
    }

    /** Shows or hides the box to try the keyboard in, with the keyboard. */
    public void toggleDock() {
        boolean show = dockRow.getVisibility() != View.VISIBLE;
        dockRow.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            dockBox.requestFocus();
            dockBox.post(new SettingsTask(this, 3));
        } else {
            inputMethodManager.hideSoftInputFromWindow(dockBox.getWindowToken(), 0);
        }
    }

    /** Shows the message at the bottom for four seconds, with an optional action. */
    public void showToast(String message, String actionLabel, Function0 action) {
        toastText.setText(message);
        toastAction.setText(actionLabel == null ? "" : actionLabel);
        toastAction.setVisibility(actionLabel == null ? View.GONE : View.VISIBLE);
        toastAction.setOnClickListener(new ActionClickListener(this, action, 4));
        toastBar.setVisibility(View.VISIBLE);
        host.removeCallbacks(toastHider);
        host.postDelayed(toastHider, 4000L);
    }

    private SettingsPage createPage(SettingsSection section) {
        switch (section) {
            case HOME:
                return new HomePage(this);
            case LANGUAGES:
                return new SimplePage(this, 2);
            case TYPING:
                return new TutorialPage(this, section, 2);
            case APPEARANCE:
                return new AppearancePage(this);
            case LAYOUT:
                return new TypingSettingsPage(this, section);
            case CLIPBOARD:
                return new SimplePage(this, section);
            case PERSONAL:
                return new PersonalSection(this);
            case TIPS:
                return new TutorialPage(this, section, 1);
            case PRIVACY:
                return new TutorialPage(this, section, 0);
            case ABOUT:
                return new SimplePage(this, 0);
            case SEARCH:
                return new SettingsSearchPage(this);
            case CORRECTIONS:
                return new DictionaryPage(this, 0);
            case ENTRIES:
                return new DictionaryPage(this, 1);
            case SHORTCUTS:
                return new DictionaryPage(this, 2);
            case WORDS:
                return new DictionaryPage(this, 3);
            default:
                return new HeatMapPage(this);
        }
    }

    /** Shows the page of the section on top of the stack in place of the current one. */
    private void showPage() {
        SettingsSection section = ((CountedItem) stack.current()).key;
        SettingsPage next = createPage(section);
        View view = next.createView();
        next.changeListener = new MultiTask(this, next, 16);
        View old = pageView;
        page = next;
        pageView = view;
        host.addView(view, new FrameLayout.LayoutParams(-1, -1));
        if (old != null) {
            old.animate().alpha(0f).setDuration(150L).setListener(new AnimationEndListener(old, this, 1));
        }
        boolean search = section == SettingsSection.SEARCH;
        title.setText(section.title);
        title.setVisibility(search ? View.GONE : View.VISIBLE);
        searchBox.setVisibility(search ? View.VISIBLE : View.GONE);
        searchClear.setVisibility(search ? (searchQuery.length() > 0 ? View.VISIBLE : View.INVISIBLE) : View.GONE);
        backButton.setVisibility(section == SettingsSection.HOME ? View.GONE : View.VISIBLE);
        bar.setBackgroundColor(0);
        if (search) {
            searchBox.requestFocus();
            searchBox.post(new SettingsTask(this, 2));
        }
        next.refreshState();
        next.onVisibilityChanged(isBackward);
    }
}
