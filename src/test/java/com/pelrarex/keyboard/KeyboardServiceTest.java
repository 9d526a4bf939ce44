/*
 * Each test opens a fresh KeyboardDriver on an EditText of one input type, drives the keyboard
 * only through touches on the keys its view drew, and then checks the field's text, its cursor or
 * the view's state. Tests that seed the field set its text, put the cursor with setSelection and
 * call service.updateKeyboardState() before the first touch, so the keyboard starts from that
 * text. The qualifiers fix one phone-sized screen, and the driver lays the view out at that
 * screen's pixel width, so each key's centre is the same on every run.
 */
package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import app.keyboard.KeyDef;
import app.keyboard.KeyType;
import app.keyboard.PopupStrip;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keyboard service as Robolectric creates it, driven through the touches its view takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class KeyboardServiceTest {
    /**
     * The plain text input class with no variation or flag bits, used by most tests.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Every driver built here has IME_ACTION_NONE; the Enter test builds its own driver so that it
     * can ask for SEND.
     */
    private static KeyboardDriver open(int inputType) {
        return new KeyboardDriver(inputType, EditorInfo.IME_ACTION_NONE);
    }

    @Test
    public void lettersTypedByTouchLandInTheField() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.field.setText("so ");
        // 3 is the length of "so ", so the cursor sits at the end and the tapped letters are
        // appended.
        keyboard.field.setSelection(3);
        keyboard.service.updateKeyboardState();
        for (String letter : new String[] {"d", "o", "g"}) {
            keyboard.tap(keyboard.key(letter));
        }
        // Each tap presses and lifts at the key's centre, then idles 100 ms and lays the view out
        // again before the next key is found.
        assertEquals("so dog", keyboard.text());
    }

    @Test
    public void shiftGivesOneCapitalAndADoubleTapLocksIt() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.field.setText("a ");
        keyboard.field.setSelection(2);
        keyboard.service.updateKeyboardState();
        KeyDef shift = keyboard.key(KeyType.SHIFT);
        // One shift tap makes only the next letter a capital, so "o" comes out as "O" and "k"
        // stays lower case.
        keyboard.tap(shift);
        keyboard.tap(keyboard.key("o"));
        keyboard.tap(keyboard.key("k"));
        assertEquals("a Ok", keyboard.text());

        // The pause keeps the earlier shift tap apart in time from the two taps that follow.
        KeyboardDriver.idle(500);
        keyboard.tap(shift);
        keyboard.tap(shift);
        keyboard.tap(keyboard.key("o"));
        keyboard.tap(keyboard.key("k"));
        assertEquals("a OkOK", keyboard.text());
        // 2 is the locked state; the driver's type() treats any value above 0 as shifted.
        assertEquals(2, keyboard.view.getShift());
    }

    @Test
    public void aNewSentenceStartsWithACapital() {
        // A plain text field does not ask for capitals; the keyboard gives them anyway.
        KeyboardDriver keyboard = open(TEXT);
        // The keys are tapped by hand because type() would press shift itself to match each
        // letter's case, which would undo any capital the keyboard chose.
        for (char c : "it. is".toCharArray()) {
            keyboard.tap(c == ' ' ? keyboard.key(KeyType.SPACE) : keyboard.key(String.valueOf(c)));
        }
        assertEquals("It. Is", keyboard.text());
    }

    @Test
    public void theSymbolsPageTypesADigit() {
        KeyboardDriver keyboard = open(TEXT);
        // key(String) searches only the page now shown, so "7" can be found only once the symbols
        // page is open.
        keyboard.tap(keyboard.key(KeyType.TO_SYMBOLS));
        keyboard.tap(keyboard.key("7"));
        assertEquals("7", keyboard.text());
        // Space takes the keyboard back to the letters.
        keyboard.tap(keyboard.key(KeyType.SPACE));
        // "q" is found only if the letters page is showing again.
        assertNotNull(keyboard.key("q"));
    }

    @Test
    public void aPhoneFieldGetsThePhonePad() {
        KeyboardDriver keyboard = open(InputType.TYPE_CLASS_PHONE);
        // The layout's label tells which pad the phone input type chose.
        assertEquals("pad-phone", keyboard.view.layout.label);
        keyboard.tap(keyboard.key("5"));
        keyboard.tap(keyboard.key("#"));
        assertEquals("5#", keyboard.text());
    }

    @Test
    public void theGlobeKeySwitchesTheLanguage() {
        // Two languages are stored before the keyboard opens, so the language key has a second one
        // to move to.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("languages", "en,es").commit();
        KeyboardDriver keyboard = open(TEXT);
        keyboard.field.setText("el ");
        keyboard.field.setSelection(3);
        keyboard.tap(keyboard.key(KeyType.LANGUAGE));
        assertEquals("es", keyboard.service.currentLanguage().code);
        // The space bar shows the language's own name.
        assertEquals("Español", keyboard.view.getSpaceLabel());
        // The Spanish letters have their own key.
        keyboard.tap(keyboard.key("ñ"));
        assertEquals("el ñ", keyboard.text());
    }

    @Test
    public void aHeldKeysPopupTypesAnAccent() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.field.setText("caf");
        keyboard.field.setSelection(3);
        keyboard.service.updateKeyboardState();
        KeyDef e = keyboard.key("e");
        keyboard.down(e);
        // The popup opens once the finger has been held past the keyboard's long-press delay; the
        // extra 50 ms makes sure that moment has passed.
        KeyboardDriver.idle(keyboard.view.getLongPressDelay() + 50);
        PopupStrip popup = keyboard.popup();
        int index = popup.options.indexOf("é");
        // The centre of the option's cell: with index 2, x is popup.left plus 2.5 cell widths.
        float x = popup.left + popup.cellWidth * (index + 0.5f);
        // The finger slides onto the option and lifts there, which picks it.
        keyboard.touch(MotionEvent.ACTION_MOVE, x, KeyboardDriver.y(e));
        keyboard.up(x, KeyboardDriver.y(e));
        assertEquals("café", keyboard.text());
    }

    @Test
    public void backspaceDeletesAndHeldDeletesByWord() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.field.setText("alpha beta gamma delta epsilon");
        // 30 is the length of the text, so the cursor starts at its end.
        keyboard.field.setSelection(30);
        keyboard.service.updateKeyboardState();
        KeyDef backspace = keyboard.key(KeyType.BACKSPACE);
        keyboard.tap(backspace);
        assertEquals("alpha beta gamma delta epsilo", keyboard.text());

        // Held: letters go one by one at first, then whole words.
        List<String> seen = new ArrayList<>();
        // Thirty polls 60 ms apart cover 1.8 s of holding; a text is recorded only when it differs
        // from the last one, so seen lists each state once, in order.
        keyboard.down(backspace);
        for (int i = 0; i < 30; i++) {
            KeyboardDriver.idle(60);
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(keyboard.text())) seen.add(keyboard.text());
        }
        keyboard.up(KeyboardDriver.x(backspace), KeyboardDriver.y(backspace));
        // Any pace passes as long as these states appear: one more letter gone, then the text cut
        // back to whole words with their trailing space.
        assertTrue(seen.toString(), seen.contains("alpha beta gamma delta epsil"));
        assertTrue(seen.toString(), seen.contains("alpha beta gamma "));
        assertTrue(seen.toString(), seen.contains("alpha beta "));
    }

    @Test
    public void aSpaceBarSlideMovesTheCursor() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.field.setText("hello world");
        keyboard.field.setSelection(11);
        keyboard.service.updateKeyboardState();
        KeyDef space = keyboard.key(KeyType.SPACE);
        float density = keyboard.activity.getResources().getDisplayMetrics().density;
        float x = KeyboardDriver.x(space);
        float y = KeyboardDriver.y(space);
        keyboard.down(space);
        // Past 24dp the slide starts; then each 11dp is one character.
        keyboard.touch(MotionEvent.ACTION_MOVE, x - 30 * density, y);
        // The second move goes 55dp further, five steps of 11dp, so the cursor moves from 11 back
        // to 6 while the text stays the same.
        keyboard.touch(MotionEvent.ACTION_MOVE, x - 30 * density - 55 * density, y);
        keyboard.up(x - 30 * density - 55 * density, y);
        assertEquals("hello world", keyboard.text());
        assertEquals(6, keyboard.field.getSelectionStart());
    }

    @Test
    public void twoSpacesEndTheSentence() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.field.setText("the dog");
        keyboard.field.setSelection(7);
        keyboard.service.updateKeyboardState();
        // After "the dog", the second space turns the first into a period followed by a space,
        // giving "the dog. ".
        keyboard.tap(keyboard.key(KeyType.SPACE));
        keyboard.tap(keyboard.key(KeyType.SPACE));
        assertEquals("the dog. ", keyboard.text());
    }

    @Test
    public void enterPerformsTheFieldsAction() {
        // Built directly so the field's action is SEND rather than NONE.
        KeyboardDriver keyboard = new KeyboardDriver(TEXT, EditorInfo.IME_ACTION_SEND);
        List<Integer> actions = new ArrayList<>();
        keyboard.field.setOnEditorActionListener((v, action, event) -> actions.add(action));
        keyboard.tap(keyboard.key(KeyType.ENTER));
        // Exactly one editor action is reported, and it is SEND.
        assertEquals(List.of(EditorInfo.IME_ACTION_SEND), actions);
    }
}
