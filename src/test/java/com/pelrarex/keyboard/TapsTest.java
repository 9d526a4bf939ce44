package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import app.keyboard.AppPrefs;
import app.keyboard.BackgroundTask2;
import app.keyboard.DictionaryStore;
import app.keyboard.KeyDef;
import app.keyboard.PersonalDbHelper;
import app.keyboard.PersonalStore;
import app.keyboard.ToneSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Taps on the keys: counted where they land, kept in the personal store, and moving the lines between keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class TapsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private KeyboardDriver keyboard;

    @Before
    public void freshStore() {
        PersonalStore.dictionary = null;
        PersonalStore.database = null;
    }

    private void open(int inputType) throws Exception {
        keyboard = new KeyboardDriver(inputType, EditorInfo.IME_ACTION_NONE);
        // The personal store loads on its own worker.
        PersonalStore.executor.submit(() -> { }).get();
        KeyboardDriver.idle(100);
    }

    /** Touches the key at a point given as parts of its width and height from its top left corner. */
    private void tapAt(KeyDef key, float fx, float fy) {
        float x = key.left + (key.right - key.left) * fx;
        float y = key.top + (key.bottom - key.top) * fy;
        keyboard.touch(MotionEvent.ACTION_DOWN, x, y);
        keyboard.up(x, y);
    }

    @Test
    public void aTapIsCountedWhereItLandsAndKeptWithThePersonalStore() throws Exception {
        open(InputType.TYPE_CLASS_TEXT);
        tapAt(keyboard.key("q"), 0.3f, 0.7f);
        assertEquals("q", keyboard.text().toLowerCase());
        // Leaving the field saves the store; a new process loads it back from personal.db.
        keyboard.service.onFinishInputView(true);
        PersonalStore.executor.submit(() -> { }).get();
        PersonalStore.database.close();
        DictionaryStore reopened = new DictionaryStore();
        new BackgroundTask2(context, new PersonalDbHelper(context, "personal.db", null, 3), reopened, 1).run();

        int day = reopened.currentEpochDay();
        ToneSummary today = reopened.store.snapshot(keyboard.view.layout.label, day, day, keyboard.view.getOrientation());
        assertEquals(1, today.total);
        // A grid of 5 rows by the key's width bucket (5 for a tenth of the row): column 1, row 3.
        int[] cells = today.tones.get("q");
        int columns = cells.length / 5;
        assertEquals(5, columns);
        assertEquals(1, cells[3 * columns + 1]);
    }

    @Test
    public void withAdaptKeysOnTheLineBetweenKeysFollowsTheTaps() throws Exception {
        open(InputType.TYPE_CLASS_TEXT);
        KeyDef i = keyboard.key("i");
        KeyDef o = keyboard.key("o");
        // Near i's edge with o: i, until the taps on o keep landing at o's left side.
        tapAt(i, 0.95f, 0.5f);
        assertEquals('i', last());
        for (int n = 0; n < 30; n++) {
            tapAt(o, 0.1f, 0.5f);
        }
        // The keys take the taps the next time the keyboard opens.
        reopen();
        tapAt(i, 0.95f, 0.5f);
        assertEquals('o', last());
        // Turning Adapt keys off puts the line back.
        new AppPrefs(context).prefs.edit().putBoolean("adapt_keys", false).commit();
        reopen();
        tapAt(i, 0.95f, 0.5f);
        assertEquals('i', last());
    }

    @Test
    public void noTapIsCountedInAPasswordFieldOrWithRecordingOff() throws Exception {
        open(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tapAt(keyboard.key("q"), 0.5f, 0.5f);
        new AppPrefs(context).prefs.edit().putBoolean("tap_heat", false).commit();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        keyboard.service.onStartInputView(info, false);
        tapAt(keyboard.key("q"), 0.5f, 0.5f);
        assertEquals("qq", keyboard.text().toLowerCase());
        assertEquals(0, keyboard.service.personalStore.store.countAll(-1));
    }

    /** Leaves the field and comes back to it, as the user switching apps would. */
    private void reopen() {
        keyboard.service.onFinishInputView(true);
        EditorInfo info = new EditorInfo();
        keyboard.field.onCreateInputConnection(info);
        keyboard.service.onStartInputView(info, false);
        KeyboardDriver.idle(2_100);
    }

    private char last() {
        String text = keyboard.text();
        return Character.toLowerCase(text.charAt(text.length() - 1));
    }
}
