/*
 * Drives SettingsActivity through Robolectric at a fixed phone size, tapping views by their shown
 * text through the SettingsViews helpers and checking the current page, what the host shows and
 * what AppPrefs stores. Each test starts a fresh activity whose posted work is settled before the
 * first assertion, and each change to the search box is followed by another settle() before
 * results are read. The keyboard's setup state is faked through the InputMethodManager shadow and
 * the secure default-input-method setting, and onWindowFocusChanged(true) makes the activity read
 * that state again.
 */
package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelrarex.keyboard.SettingsViews.settle;
import static com.pelrarex.keyboard.SettingsViews.shown;
import static com.pelrarex.keyboard.SettingsViews.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.keyboard.AppPrefs;
import app.keyboard.ChangeLog;
import app.keyboard.HelpContent;
import app.keyboard.Language;
import app.keyboard.NamedList;
import app.keyboard.SettingsSection;
import app.keyboard.SwitchRow;
import app.keyboard.TitledList;

/** The settings screen as Robolectric starts it: its home page, the simple pages, search and the back stack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class SettingsActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void homeRowOpensItsPageAndBackReturns() {
        SettingsActivity activity = start();
        assertEquals(SettingsSection.HOME, activity.currentPage().section);
        // The home page is scrolled before it is left, so the check after Back can see that the
        // offset of 150 was restored.
        activity.currentPage().scrollView.scrollTo(0, 150);
        tap(activity, "Tips");
        assertEquals(SettingsSection.TIPS, activity.currentPage().section);
        assertTrue(texts(activity.bar).contains("Tips"));
        tap(activity, "Back");
        assertEquals(SettingsSection.HOME, activity.currentPage().section);
        // The page that was left is gone from the screen, not stacked under the new one.
        assertEquals(1, activity.host.getChildCount());
        // The home page comes back where it was scrolled to.
        assertEquals(150, activity.currentPage().scrollView.getScrollY());
        // With home as the only page left, back finishes the activity instead of changing pages.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setupStepsFollowTheKeyboardsState() {
        SettingsActivity activity = start();
        List<String> shown = texts(activity.host);
        assertTrue(shown.contains("Open keyboard list"));
        assertFalse(shown.contains("Choose keyboard"));
        // A filled button keeps 24dp on each side inside its pill.
        View button = SettingsViews.find(activity.host, "Open keyboard list");
        // The 420dpi qualifier gives a density of 420/160 = 2.625, so 24dp comes to 63 pixels.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(24 * density), button.getPaddingStart());
        assertEquals(Math.round(24 * density), button.getPaddingEnd());
        tap(activity, "Open keyboard list");
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The id of this InputMethodInfo is what the default-input-method setting is later set to,
        // so it must name this package's service.
        InputMethodInfo own = new InputMethodInfo(context.getPackageName(), "com.pelrarex.keyboard.KeyboardService", "Keyboard", SettingsActivity.class.getName());
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Collections.singletonList(own));
        // Being enabled without being the default moves the setup card to its choose step.
        activity.onWindowFocusChanged(true);
        shown = texts(activity.host);
        assertTrue(shown.contains("Done"));
        assertTrue(shown.contains("Choose keyboard"));
        assertFalse(shown.contains("Open keyboard list"));

        // Once the keyboard is also the default, the setup card reports the ready state and drops
        // the choose step.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, own.getId());
        activity.onWindowFocusChanged(true);
        shown = texts(activity.host);
        assertTrue(shown.contains("Keyboard is on and ready to use"));
        assertFalse(shown.contains("Choose keyboard"));
    }

    @Test
    public void tickedLanguageIsStoredForTheKeyboard() {
        SettingsActivity activity = start();
        tap(activity, "Languages");
        Language spanish = null;
        // The loop keeps the last language whose code is "es"; if none matches, spanish stays null
        // and the next lines throw.
        for (Object language : Language.LANGUAGES) {
            if (((Language) language).code.equals("es")) spanish = (Language) language;
        }
        assertFalse(new AppPrefs(context).getEnabledLanguages().contains(spanish));
        // A language row is labelled with its own name followed by its English name in
        // parentheses.
        tap(activity, spanish.name + " (" + spanish.englishName + ")");
        assertTrue(new AppPrefs(context).getEnabledLanguages().contains(spanish));
        // English cannot be switched off.
        assertFalse(row(activity, "English").isClickable());
        tap(activity, "Back");
        // The home row's summary names the enabled languages, English first, joined by a comma.
        assertEquals("English, " + spanish.name, String.valueOf(row(activity, "Languages").summaryView.getText()));
        tap(activity, "Languages");
        tap(activity, spanish.name + " (" + spanish.englishName + ")");
        assertFalse(new AppPrefs(context).getEnabledLanguages().contains(spanish));
    }

    @Test
    public void searchFindsASettingAndOpensItsPageAtItsRow() {
        SettingsActivity activity = start();
        tap(activity, "Search settings");
        assertEquals(SettingsSection.SEARCH, activity.currentPage().section);
        activity.searchBox.setText("glide");
        settle();
        List<String> results = new ArrayList<>();
        // Only SwitchRow results are collected, so headers and other texts on the search page do
        // not count toward the single expected match.
        for (View view : shown(activity.host)) {
            if (view instanceof SwitchRow) results.add(String.valueOf(((SwitchRow) view).titleView.getText()));
        }
        assertEquals(Collections.singletonList("Glide typing"), results);
        activity.searchBox.setText("zzzz");
        settle();
        // A query with no match shows a message that quotes the query back.
        assertTrue(texts(activity.host).contains("Nothing found for \"zzzz\""));
        activity.searchBox.setText("glide");
        settle();
        assertTrue(activity.searchClear.isShown());
        tap(activity, "Glide typing");
        assertEquals(SettingsSection.TYPING, activity.currentPage().section);
        // viewFor("glide") checks that the typing page was opened with the row keyed "glide"
        // available, not just the page.
        assertNotNull(activity.currentPage().viewFor("glide"));
        tap(activity, "Back");
        // Back from a page reached through search returns to the search page rather than to home.
        assertEquals(SettingsSection.SEARCH, activity.currentPage().section);
    }

    @Test
    public void rowThatNeedsAnotherIsGrayedWhileThatOneIsOff() {
        SettingsActivity activity = start();
        tap(activity, "Typing");
        // The same row object is kept, so the later checks show that it is updated in place when
        // Suggestions changes.
        SwitchRow glide = row(activity, "Glide typing");
        assertNull(glide.blockReason);
        tap(activity, "Suggestions");
        // Suggestions is on by default, so this tap turns it off and the stored value reads false.
        assertFalse(new AppPrefs(context).isSuggestions());
        assertEquals("Needs Suggestions", glide.blockReason);
        assertFalse(glide.isEnabled());
        // Fix number slips needs Autocorrect, which is still on.
        assertNull(row(activity, "Fix number slips").blockReason);
        // Turning Suggestions back on clears the block on the same row.
        tap(activity, "Suggestions");
        assertNull(glide.blockReason);
    }

    @Test
    public void aboutShowsTheChangeLogAndOlderVersionsOnRequest() {
        SettingsActivity activity = start();
        tap(activity, "About");
        // The history list is newest first; the page shows only the newest entries, and the button
        // counts the rest, so with 5 versions it reads "Show 2 older versions".
        List<TitledList> history = ChangeLog.history;
        TitledList newest = history.get(0);
        TitledList oldest = history.get(history.size() - 1);
        List<String> shown = texts(activity.host);
        assertTrue(shown.contains("Version " + newest.title));
        assertTrue(shown.contains((String) newest.items.get(0)));
        assertFalse(shown.contains("Version " + oldest.title));
        String more = "Show " + (history.size() - 3) + " older versions";
        assertTrue(shown.contains(more));
        tap(activity, more);
        shown = texts(activity.host);
        assertTrue(shown.contains("Version " + oldest.title));
        assertFalse(shown.contains(more));
        // The text checked here must still be shown after the older versions are expanded.
        assertTrue(shown.contains("Word lists"));
    }

    @Test
    public void tipsAndPrivacyShowTheirSections() {
        SettingsActivity activity = start();
        tap(activity, "Tips");
        List<String> shown = texts(activity.host);
        // Every section name in the help content must appear as text on the Tips page.
        for (Object section : HelpContent.sections) {
            assertTrue(shown.contains(((NamedList) section).name));
        }
        tap(activity, "Back");
        tap(activity, "Privacy");
        shown = texts(activity.host);
        assertTrue(shown.contains("In short"));
        // The Privacy page adds an "In short" heading ahead of the privacy sections, each of which
        // must be shown.
        for (Object section : HelpContent.privacySections) {
            assertTrue(shown.contains(((NamedList) section).name));
        }
    }

    @Test
    public void microphoneNoticeAsksForThePermissionAndHidesOnceGranted() {
        SettingsActivity activity = start();
        tap(activity, "Clipboard and voice");
        assertTrue(texts(activity.host).contains("Voice typing needs the microphone"));
        tap(activity, "Allow");
        // The Allow button requests the permission with REQUEST_MIC as its request code.
        assertEquals(SettingsActivity.REQUEST_MIC, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission is granted in the shadow first, so the activity's check after the result
        // finds it held; result 0 is PERMISSION_GRANTED.
        shadowOf(context).grantPermissions("android.permission.RECORD_AUDIO");
        activity.onRequestPermissionsResult(SettingsActivity.REQUEST_MIC, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        assertFalse(texts(activity.host).contains("Voice typing needs the microphone"));
    }

    @Test
    public void keyboardButtonOpensTheBoxToTryTheKeyboardIn() {
        SettingsActivity activity = start();
        // The dock box starts hidden, and opening it must also give it focus.
        assertFalse(activity.dockBox.isShown());
        tap(activity, "Try the keyboard");
        assertTrue(activity.dockBox.isShown());
        assertTrue(activity.dockBox.hasFocus());
        tap(activity, "Close the box");
        assertFalse(activity.dockBox.isShown());
    }

    @Test
    public void barIsTintedWhileThePageIsScrolled() {
        SettingsActivity activity = start();
        activity.currentPage().scrollView.scrollTo(0, 200);
        // While the page is scrolled, the bar's background is a ColorDrawable in the design's
        // accent color.
        assertEquals(activity.getDesign().accentColor, ((android.graphics.drawable.ColorDrawable) activity.bar.getBackground()).getColor());
        activity.currentPage().scrollView.scrollTo(0, 0);
        // Back at the top, the bar's color is 0, which is fully transparent.
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) activity.bar.getBackground()).getColor());
    }

    /**
     * The search covers the whole decor view, so bar buttons such as Back and Search settings are
     * found as well as page rows.
     */
    private static void tap(SettingsActivity activity, String name) {
        SettingsViews.tap(activity.getWindow().getDecorView(), name);
    }

    /**
     * Rows are looked up in the host only, that is, on the page content and not in the bar.
     */
    private static SwitchRow row(SettingsActivity activity, String title) {
        return SettingsViews.row(activity.host, title);
    }
}
