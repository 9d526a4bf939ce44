/*
 * The settings activity is opened at one page, its rows, switches, sliders and sheets are worked
 * by touch, and each test then checks where the choice landed: the stored preferences read back
 * through AppPrefs, the page's preview keyboard, and a KeyboardDriver built afterwards, which
 * opens with the stored values. One test instead calls onStartInputView again on a keyboard
 * already running and checks that a new view was built in the new look. Sheets are found by
 * polling the activity's pendingTasks for a showing dialog with the title, because a picked
 * picture is read on another thread. Views are located by their shown text through SettingsViews,
 * or through all(), which flattens a view tree in breadth-first order.
 */
package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelrarex.keyboard.SettingsViews.find;
import static com.pelrarex.keyboard.SettingsViews.row;
import static com.pelrarex.keyboard.SettingsViews.settle;
import static com.pelrarex.keyboard.SettingsViews.tap;
import static com.pelrarex.keyboard.SettingsViews.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.keyboard.AppPrefs;
import app.keyboard.KeyDef;
import app.keyboard.KeyRow;
import app.keyboard.KeyType;
import app.keyboard.KeyboardPreviewView;
import app.keyboard.KeyboardUtils;
import app.keyboard.LogoAsset;
import app.keyboard.OptionSheet;
import app.keyboard.PreviewPanel;
import app.keyboard.RangeSlider;
import app.keyboard.SavedLook;

/**
 * The look and feel pages (Typing, Appearance, Layout and feel, Clipboard and voice) as a user works them, each
 * ending in what the keyboard then shows when it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class LooksSettingsTest {
    /**
     * The application that AppPrefs, the files and cache directories and the picked picture all go
     * through.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void typingSwitchesAreStoredAndTheKeyboardFollowsThem() {
        SettingsActivity activity = start("Typing");
        // Fix number slips is off by default and needs Autocorrect, so it goes first.
        String[] titles = {"Fix number slips", "Emoji suggestions", "Emoji after a word", "Glide typing", "Address endings",
                "Autocorrect", "Auto-capitalize", "Double-space period"};
        String[] keys = {"fix_digit_slips", "emoji_suggestions", "emoji_after_word", "glide", "address_endings",
                "autocorrect", "auto_capitalize", "double_space"};
        // Each title is tapped once, flipping its switch; the first key is read with default
        // false, and the rest with default true, so a key that was never written fails its check.
        for (String title : titles) tap(activity.host, title);
        AppPrefs prefs = new AppPrefs(context);
        assertTrue(prefs.prefs.getBoolean(keys[0], false));
        for (int i = 1; i < keys.length; i++) assertFalse(keys[i], prefs.prefs.getBoolean(keys[i], true));

        // Built after the taps, so the keyboard opens with the stored switches.
        KeyboardDriver keyboard = keyboard();
        assertFalse(keyboard.view.getGlide());
        assertFalse(keyboard.service.getAutocorrectEnabled());
        assertFalse(keyboard.service.isDigitSlipFixEnabled());
        keyboard.type("it. is");
        // With autocorrect off, the typed text comes back unchanged.
        assertEquals("it. is", keyboard.text());

        // Suggestions is on the same page and is tapped later, so a second keyboard is built to
        // read it.
        tap(activity.host, "Suggestions");
        assertFalse(new AppPrefs(context).isSuggestions());
        keyboard = keyboard();
        assertFalse(keyboard.service.getSuggestionsEnabled());
    }

    @Test
    public void themeChoiceIsStoredShownInThePreviewAndDrawnByTheKeyboard() {
        SettingsActivity activity = start("Appearance");
        tap(activity.host, "Dark");
        AppPrefs prefs = new AppPrefs(context);
        // Dark is stored as theme 2 and Light as 1; background stays 0, not the 1 a chosen colour
        // sets or the 2 a picture sets.
        assertEquals(2, prefs.prefs.getInt("theme", 0));
        assertEquals(0, prefs.getBackground());
        // page() casts the current page to PreviewPanel; its preview keyboard follows the choice
        // without leaving the page.
        assertTrue(page(activity).preview.kb.getTheme().dark);
        assertTrue(keyboard().view.getTheme().dark);

        tap(activity.host, "Light");
        assertEquals(1, prefs.prefs.getInt("theme", 0));
        assertFalse(page(activity).preview.kb.getTheme().dark);
        assertFalse(keyboard().view.getTheme().dark);
    }

    @Test
    public void colorChosenWithHexSwatchAndSlidersBecomesTheKeyboardBackground() {
        SettingsActivity activity = start("Appearance");
        AppPrefs prefs = new AppPrefs(context);
        String before = hex(prefs.getBackgroundColor());
        tap(activity.host, "Color");
        View sheet = sheet(activity, "Theme color");
        EditText hexField = (EditText) first(sheet, EditText.class);
        // The picker starts from the keyboard's colour.
        assertEquals(before, hexField.getText().toString());
        hexField.setText("#336699");
        // For #336699, blue is the largest channel, so hue is 240 + 60 × (0x33 − 0x66) / (0x99 −
        // 0x33) = 240 − 30 = 210.
        assertEquals(210, slider(sheet, "Hue").getValue());
        tap(sheet, "Teal");
        assertEquals(hex(0xFF0F766E), hexField.getText().toString());
        // Moving Brightness to 30 changes the hex away from the Teal swatch, so the saved colour
        // comes from the slider.
        slider(sheet, "Brightness").setValue(30, true);
        String chosen = hexField.getText().toString();
        assertNotEquals(hex(0xFF0F766E), chosen);
        tap(sheet, "Use this color");

        // 1 marks a colour background.
        assertEquals(1, prefs.getBackground());
        assertEquals(chosen, hex(prefs.getBackgroundColor()));
        // The Color card shows the colour, and the Color row opens the picker at it.
        assertTrue(texts(activity.host).contains(chosen));
        row(activity.host, "Color").performClick();
        settle();
        // Opened from the Color row, the sheet is titled "Background color" rather than "Theme
        // color", and it starts at the saved colour.
        assertEquals(chosen, ((EditText) first(sheet(activity, "Background color"), EditText.class)).getText().toString());
        assertEquals(prefs.getBackgroundColor(), keyboard().view.getTheme().background);
    }

    @Test
    public void pictureFromTheSystemPickerIsStoredPlacedAndDrawnByTheKeyboard() throws Exception {
        SettingsActivity activity = start("Appearance");
        tap(activity.host, "Picture");
        // Choosing Picture starts the system picker for a result; the shadow hands back the next
        // such request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        assertEquals(SettingsActivity.REQUEST_PICTURE, request.requestCode);

        // The result carries the URI of a one-colour PNG, as a picker would return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture(0xFF3366CC)));
        View sheet = sheet(activity, "Place the picture");
        AppPrefs prefs = new AppPrefs(context);
        assertEquals(2, prefs.getBackground());
        // The picture is kept as a JPEG, whose lossy coding can shift each channel slightly, so
        // its colour is compared within a tolerance.
        assertTrue(new File(context.getFilesDir(), "background.jpg").isFile());
        assertNear(0xFF3366CC, prefs.getBackgroundImageColor());

        // Zoomed in, dragged left and the keys made lighter, then saved.
        KeyboardPreviewView preview = (KeyboardPreviewView) first(sheet, KeyboardPreviewView.class);
        // Zoom is a percentage, so 200 is stored as a zoom of 2.0.
        slider(sheet, "Zoom").setValue(200, true);
        // The preview is dragged 100 pixels to the left at the same height.
        drag(preview, 200, 40, 100, 40);
        slider(sheet, "Key opacity").setValue(40, true);
        assertTrue(texts(sheet).contains("40%"));
        tap(sheet, "Save");
        assertEquals(2.0f, prefs.getBackgroundTransform().zoom, 0.01f);
        assertTrue(prefs.getBackgroundTransform().x > 0.5f);
        assertEquals(40, prefs.getKeyOpacity());

        // The Move and zoom row opens the same sheet again; Reset there puts the picture back.
        tap(activity.host, "Move and zoom");
        sheet = sheet(activity, "Place the picture");
        // Reset puts zoom back to 1.0 and key opacity back to 70, and Save stores them.
        tap(sheet, "Reset");
        tap(sheet, "Save");
        assertEquals(1.0f, prefs.getBackgroundTransform().zoom, 0.01f);
        assertEquals(70, prefs.getKeyOpacity());

        KeyboardDriver keyboard = keyboard();
        assertNotNull(keyboard.view.getTheme().image);
        // Opacity 70 becomes 70 × 255 / 100 = 178 with integer division.
        assertEquals(70 * 255 / 100, keyboard.view.getTheme().keyAlpha);
    }

    @Test
    public void slidersStoreTheirValueShowItAndTheKeyboardPlacesTheLogoByThem() {
        SettingsActivity activity = start("Appearance");
        slider(activity.host, "Logo size").setValue(150, true);
        // Negative values run left; -20 is shown as "20 left", and 15 on the other slider as "15
        // up".
        slider(activity.host, "Logo left or right").setValue(-20, true);
        slider(activity.host, "Logo up or down").setValue(15, true);
        settle();
        AppPrefs prefs = new AppPrefs(context);
        assertEquals(150, prefs.prefs.getInt("logo_size", 0));
        assertEquals(-20, prefs.prefs.getInt("logo_x", 0));
        List<String> shown = texts(activity.host);
        assertTrue(shown.contains("150%"));
        assertTrue(shown.contains("20 left"));
        assertTrue(shown.contains("15 up"));
        assertEquals(150, page(activity).preview.kb.getLogoPlace().size);
        // The keyboard places the logo by the stored offset.
        assertEquals(15, keyboard().view.getLogoPlace().y);

        // Tapping the value puts the default back.
        tap(activity.host, "150%");
        // The stored size goes back to 100.
        assertEquals(100, new AppPrefs(context).prefs.getInt("logo_size", 0));
    }

    @Test
    public void tintIsThePicturesOwnOrACustomColourPickedForIt() throws Exception {
        SettingsActivity activity = start("Appearance");
        tap(activity.host, "Picture");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A grey picture gives a known colour for the picture's own tint.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture(0xFF808080)));
        sheet(activity, "Place the picture");
        // The first sheet() call waits for the sheet to open; this one finds it again to press
        // Cancel.
        tap(sheet(activity, "Place the picture"), "Cancel");
        AppPrefs prefs = new AppPrefs(context);
        slider(activity.host, "Tint strength").setValue(60, true);
        assertEquals(60, prefs.getTintStrength());

        // The Custom tint row shows only after Custom is chosen, which also stores tint_color.
        assertFalse(texts(activity.host).contains("Custom tint"));
        tap(activity.host, "Custom");
        assertTrue(prefs.prefs.contains("tint_color"));
        assertTrue(row(activity.host, "Custom tint").isShown());
        row(activity.host, "Custom tint").performClick();
        settle();
        View sheet = sheet(activity, "Tint color");
        tap(sheet, "Red");
        tap(sheet, "Use this color");
        // Only the RGB bits are compared, since the stored colour's alpha byte is not what the
        // test checks.
        assertEquals(0xFFC62828 & 0xFFFFFF, prefs.getTintColor() & 0xFFFFFF);
        // The keyboard's tint is the colour's RGB with the strength as alpha: 60 × 255 / 100 =
        // 153, or 0x99, giving 0x99C62828.
        assertEquals((0xFFC62828 & 0xFFFFFF) | (60 * 255 / 100) << 24, keyboard().view.getTheme().tint);

        tap(activity.host, "Picture's own");
        // Picture's own removes tint_color and hides the row; the tint's RGB then matches the
        // picture's colour.
        assertFalse(prefs.prefs.contains("tint_color"));
        assertFalse(texts(activity.host).contains("Custom tint"));
        assertEquals(prefs.getBackgroundImageColor() & 0xFFFFFF, keyboard().view.getTheme().tint & 0xFFFFFF);
    }

    @Test
    public void lookIsSavedAppliedAgainAndDeleted() {
        AppPrefs prefs = new AppPrefs(context);
        // The look to save is stored before the page opens: colour background, #336699 and key
        // opacity 55.
        prefs.prefs.edit().putInt("background", 1).putInt("background_color", 0xFF336699).putInt("key_opacity", 55).apply();
        SettingsActivity activity = start("Appearance");
        tap(activity.host, "Save this look");
        List<SavedLook> looks = (List<SavedLook>) KeyboardUtils.loadThemes(context);
        assertEquals(1, looks.size());
        // Each saved look has its own folder under files/themes, named by its id, holding a
        // thumbnail.
        File folder = new File(new File(context.getFilesDir(), "themes"), looks.get(0).id);
        assertTrue(new File(folder, "thumb.jpg").isFile());

        // The stored values are changed after saving, so using the look must write back #336699
        // and 55.
        prefs.prefs.edit().putInt("background_color", 0xFF000000).putInt("key_opacity", 90).apply();
        settle();
        tap(activity.host, "Saved look 1, the color #336699. Tap to use it.");
        assertEquals(0xFF336699, prefs.getBackgroundColor());
        assertEquals(55, prefs.getKeyOpacity());
        assertEquals(0xFF336699, keyboard().view.getTheme().background);

        tap(activity.host, "Delete saved look 1");
        // Deleting asks first in a sheet; confirming removes the look, its folder and its row.
        tap(sheet(activity, "Delete this saved look?"), "Delete");
        assertTrue(KeyboardUtils.loadThemes(context).isEmpty());
        assertFalse(folder.exists());
        assertNull(find(activity.host, "Saved look 1, the color #336699. Tap to use it."));
    }

    @Test
    public void choicesAreStoredAndTheKeyboardDrawsThemFromItsAssets() {
        SettingsActivity activity = start("Appearance");
        tap(activity.host, "TLDR Marker");
        tap(activity.host, "Animated");
        tap(activity.bar, "Back");
        tap(activity.host, "Layout and feel");
        tap(activity.host, "Tall");
        tap(activity.host, "All keys");
        tap(activity.host, "Symbols");
        AppPrefs prefs = new AppPrefs(context);
        // Each choice is stored as an index: key font 1, space logo style 2, height 2, key hints
        // 2, hold 1.
        assertEquals(1, prefs.getKeyFont());
        assertEquals(2, prefs.getSpaceLogoStyle());
        assertEquals(2, prefs.prefs.getInt("height", 1));
        assertEquals(2, prefs.prefs.getInt("key_hints", 1));
        assertEquals(1, prefs.prefs.getInt("hold", 0));
        // The preview's row height comes from the same stored height through
        // KeyboardUtils.keyRowHeight.
        assertEquals(KeyboardUtils.keyRowHeight(activity, prefs), page(activity).preview.kb.getRowHeight());

        KeyboardDriver keyboard = keyboard();
        assertEquals(1, keyboard.view.getKeyFont());
        assertEquals(2, keyboard.view.getHints());
        assertEquals(KeyboardUtils.keyRowHeight(keyboard.service, prefs), keyboard.view.getRowHeight());
        // Held, a letter offers the symbol of its place on the ?123 keys first.
        assertEquals("@", keyboard.key("a").alternates.get(0));
        // The marker font and the animated logo are read from the assets when drawn.
        keyboard.root.draw(new Canvas(Bitmap.createBitmap(keyboard.root.getWidth(), keyboard.root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(keyboard.view.markerLookup.isInitialized());
        assertNotNull(keyboard.view.markerLookup.getValue());
        LogoAsset logo = (LogoAsset) keyboard.view.logoClipLookup.getValue();
        // The animated logo has 12 frames, and its cached frame bitmap is as wide as the logo.
        assertEquals(12, logo.frameCount);
        assertNotNull(logo.cachedBitmap);
        assertEquals(logo.width, logo.cachedBitmap.getWidth());
    }

    @Test
    public void layoutSwitchesAreStoredShownInThePreviewAndApplied() {
        SettingsActivity activity = start("Layout and feel");
        // keyIn matches the label exactly, case-sensitive and on any key type, unlike the driver's
        // key(String); no "1" key exists before Number row is on.
        assertNull(keyIn(page(activity).preview.kb.layout.rows, "1"));
        for (String title : new String[] {"Number row", "Extra keys", "Pop up on key press", "Vibrate on key press", "Sound on key press"}) {
            tap(activity.host, title);
        }
        AppPrefs prefs = new AppPrefs(context);
        // Each switch reads back as the opposite of the default passed, so each one was written.
        assertTrue(prefs.isNumberRow());
        assertTrue(prefs.prefs.getBoolean("extra_keys", false));
        assertFalse(prefs.prefs.getBoolean("popups", true));
        assertFalse(prefs.prefs.getBoolean("haptics", true));
        assertTrue(prefs.prefs.getBoolean("sound", false));
        assertNotNull(keyIn(page(activity).preview.kb.layout.rows, "1"));

        KeyboardDriver keyboard = keyboard();
        assertNotNull(keyboard.key("1"));
        assertNotNull(keyboard.key(KeyType.EXTRA));
        assertFalse(keyboard.view.getPreviews());
        assertFalse(keyboard.view.getHaptics());
    }

    @Test
    public void holdDelayIsFeltOnTheTestKeyAndUsedByTheKeyboard() {
        SettingsActivity activity = start("Layout and feel");
        // The delay is in milliseconds.
        slider(activity.host, "Hold delay").setValue(500, true);
        settle();
        assertEquals(500, new AppPrefs(context).prefs.getInt("long_press_ms", 0));
        assertTrue(texts(activity.host).contains("500 ms"));

        TextView testKey = (TextView) find(activity.host, "Hold here to try it");
        touch(testKey, MotionEvent.ACTION_DOWN);
        // After 450 ms the test key still shows its prompt, and after 550 ms it shows the hold, so
        // the stored 500 ms falls between the two checks.
        idle(450);
        assertEquals("Hold here to try it", testKey.getText().toString());
        idle(100);
        assertEquals("Held for 500 ms", testKey.getText().toString());
        touch(testKey, MotionEvent.ACTION_UP);
        // Lifting the finger puts the prompt back.
        assertEquals("Hold here to try it", testKey.getText().toString());

        assertEquals(500, keyboard().view.getLongPressDelay());
    }

    @Test
    public void clipboardAndVoiceSwitchesReachTheKeyboard() {
        SettingsActivity activity = start("Clipboard and voice");
        // The microphone notice shows while voice typing is on and is gone once it is off.
        assertTrue(texts(activity.host).contains("Voice typing needs the microphone"));
        tap(activity.host, "Clipboard history");
        tap(activity.host, "Voice typing");
        AppPrefs prefs = new AppPrefs(context);
        assertFalse(prefs.isClipboardHistory());
        assertFalse(prefs.prefs.getBoolean("voice", true));
        // The notice is only for voice typing.
        assertFalse(texts(activity.host).contains("Voice typing needs the microphone"));

        KeyboardDriver keyboard = keyboard();
        assertFalse(keyboard.service.clipboardHistory.enabled);
        assertFalse(keyboard.view.getMicVisible());
    }

    @Test
    public void aKeyboardAlreadyRunningTakesTheNewLookWhenItNextShows() {
        // Built first, with the default light look, before any setting changes.
        KeyboardDriver keyboard = keyboard();
        assertFalse(keyboard.view.getTheme().dark);
        SettingsActivity activity = start("Appearance");
        tap(activity.host, "Dark");
        tap(activity.bar, "Back");
        tap(activity.host, "Layout and feel");
        tap(activity.host, "Pop up on key press");
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        // Starting the input view again, as the keyboard does when it next shows, is what picks up
        // the new look.
        keyboard.service.onStartInputView(info, false);
        // The look changed, so the keyboard view is built again in it.
        assertNotEquals(keyboard.view, keyboard.service.hboard);
        assertTrue(keyboard.service.hboard.getTheme().dark);
        assertFalse(keyboard.service.hboard.getPreviews());
    }

    // ---- helpers ----

    /** The settings screen opened at the page named from home. */
    private SettingsActivity start(String pageTitle) {
        // setup() takes the activity through create, start and resume; the page title is then
        // tapped on the home page.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        tap(activity.host, pageTitle);
        return activity;
    }

    private static KeyboardDriver keyboard() {
        return new KeyboardDriver(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    private static PreviewPanel page(SettingsActivity activity) {
        // Valid only on pages whose class is a PreviewPanel, such as Appearance and Layout and
        // feel.
        return (PreviewPanel) activity.currentPage();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String hex(int color) {
        // The alpha byte is dropped, so 0xFF336699 becomes "#336699".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared, and each channel may
        // differ by up to 4.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(hex(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 4);
        }
    }

    /** A picture file of one colour, as a picker app hands it back. */
    private Uri picture(int color) throws Exception {
        // A 64 by 48 bitmap filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The same cache file is written again on each call.
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The content of the sheet now open, once it shows the title (a picture is read on its own thread). */
    private static View sheet(SettingsActivity activity, String title) {
        // Polls for up to 10 s of real time, settling the main looper on each pass and sleeping 20
        // ms between passes, since the picture is read on another thread.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            settle();
            for (OptionSheet sheet : activity.pendingTasks) {
                View root = sheet.dialog.getWindow().getDecorView();
                if (sheet.dialog.isShowing() && texts(root).contains(title)) return root;
            }
            SystemClock.sleep(20);
        }
        throw new AssertionError("no sheet " + title);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Four moves at evenly spaced points: from x 200 to 100 they land at 175, 150, 125 and
        // 100, 10 ms apart, before the lift at 50 ms.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the view's centre.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static KeyDef keyIn(List<KeyRow> rows, String label) {
        for (KeyRow row : rows) {
            for (KeyDef key : row.keys) {
                // label.equals(key.label) also copes with keys whose label is null.
                if (label.equals(key.label)) return key;
            }
        }
        return null;
    }

    private static RangeSlider slider(View root, String label) {
        for (View view : all(root)) {
            // A slider is matched by its label field, not by a shown text.
            if (view instanceof RangeSlider && label.equals(((RangeSlider) view).label)) return (RangeSlider) view;
        }
        throw new AssertionError("no slider " + label);
    }

    private static View first(View root, Class<?> type) {
        for (View view : all(root)) {
            if (type.isInstance(view)) return view;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The list grows while it is read, so the index loop also visits children appended on the way;
     * the root comes first, so first() returns the shallowest match.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) out.get(i);
                for (int j = 0; j < group.getChildCount(); j++) out.add(group.getChildAt(j));
            }
        }
        return out;
    }
}
