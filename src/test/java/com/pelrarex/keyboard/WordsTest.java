/*
 * Robolectric tests that drive a simulated keyboard through KeyboardDriver in fields of different
 * input types, typing, gliding and tapping suggestion slots, then check the field text, the
 * suggestion strip's words and what the personal dictionary learned. Each test opens its own
 * driver, and the cleared PersonalStore.dictionary keeps learned words from carrying over between
 * tests. Within one test, a second driver sees what the first one learned, which is how the email
 * and phone tests work. Some tests write the "settings" preferences before opening a keyboard, so
 * the keyboard starts with those settings already in place.
 */
package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import app.keyboard.DictionaryStore;
import app.keyboard.KeyDef;
import app.keyboard.PersonalStore;
import app.keyboard.Shortcut;
import app.keyboard.WordRow;
import app.keyboard.WordSuggester;
import app.keyboard.KeyType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Words while typing: the suggestion strip, autocorrect, next-word guesses and learning. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class WordsTest {
    /**
     * Plain text input class; tests OR variation flags such as password or URI onto it.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /** Each test starts with nothing learned: the store is a process-wide single instance. */
    @Before
    public void freshStore() {
        PersonalStore.dictionary = null;
    }

    private static KeyboardDriver open(int inputType) {
        // The second argument is where the incognito test passes
        // IME_FLAG_NO_PERSONALIZED_LEARNING; here IME_ACTION_NONE is passed, so learning is not
        // turned off this way.
        return new KeyboardDriver(inputType, EditorInfo.IME_ACTION_NONE);
    }

    @Test
    public void aPrefixShowsWordsAndATapReplacesIt() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.type("hel");
        // The prefix stays in the field until a slot is tapped, and the tap replaces it with the
        // whole word plus a trailing space.
        assertTrue(keyboard.service.suggestions.words.contains("help"));
        keyboard.tapSlot("help");
        assertEquals("help ", keyboard.text());
    }

    @Test
    public void spaceCorrectsAndBackspaceTakesItBack() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.type("teh ");
        assertEquals("the ", keyboard.text());
        keyboard.tap(keyboard.key(KeyType.BACKSPACE));
        // trim accepts the restored typo with or without the space that followed it.
        assertEquals("teh", keyboard.text().trim());
    }

    @Test
    public void aSpaceBringsNextWordGuesses() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.type("thank ");
        assertTrue(keyboard.service.suggestions.words.contains("you"));
    }

    private static WordRow learned(KeyboardDriver keyboard, String word) {
        WordSuggester words = keyboard.service.dictionary;
        // Learned words are keyed by the language code joined with the word; the lookup gives null
        // for a word never learned, which the password, URI and incognito tests assert.
        return words.personalDict.userWords.get(DictionaryStore.joinKey(words.language.code, word));
    }

    @Test
    public void typedWordsAreCountedWithTheirPairs() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.type("good morning ");
        // One typing gives a count of 1, and the pair is stored under the previous word "good"
        // with "morning" as a following word.
        assertEquals(1, learned(keyboard, "morning").count);
        WordSuggester words = keyboard.service.dictionary;
        assertTrue(words.personalDict.getNextWordCounts(words.language.code, "good").containsKey("morning"));
    }

    @Test
    public void aPasswordFieldLearnsNothing() {
        KeyboardDriver keyboard = open(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        keyboard.type("purple kettle ");
        assertEquals("purple kettle ", keyboard.text());
        assertEquals(null, learned(keyboard, "kettle"));
    }

    @Test
    public void backspaceRightAfterAPickedFixPutsTheWordBackAndForgetsIt() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.type("thw");
        keyboard.tapSlot("the");
        assertEquals("the ", keyboard.text());
        WordSuggester words = keyboard.service.dictionary;
        // Picking "the" for "thw" records a slip under the typed letter "w" with "e" as the meant
        // letter.
        String slips = DictionaryStore.joinKey(words.slipKey, "w");
        assertTrue(words.personalDict.nextWords.get(slips).containsKey("e"));
        keyboard.tap(keyboard.key(KeyType.BACKSPACE));
        assertEquals("thw ", keyboard.text());
        // Undoing the fix may either drop the whole entry or just remove "e" from it; both pass.
        assertTrue(words.personalDict.nextWords.get(slips) == null
                || !words.personalDict.nextWords.get(slips).containsKey("e"));
    }

    /** Types the word and a space, erases both with single backspaces and types the other word and a space. */
    private static void eraseAndRetype(KeyboardDriver keyboard, String typo, String meant) {
        keyboard.type(typo + " ");
        // Runs typo.length() + 1 times so the space is erased too: "probly" plus space takes 7
        // backspaces.
        for (int i = 0; i <= typo.length(); i++) keyboard.tap(keyboard.key(KeyType.BACKSPACE));
        keyboard.type(meant + " ");
    }

    @Test
    public void aTypoErasedAndTypedAgainIsFixedFromThenOn() {
        KeyboardDriver keyboard = open(TEXT);
        keyboard.type("so ");
        eraseAndRetype(keyboard, "probly", "probably");
        keyboard.type("probly ");
        // After one erase and retype, the typo alone is corrected: "so " + "probably " + "probably
        // ".
        assertEquals("so probably probably ", keyboard.text());
        // An erased word that the list knows teaches nothing, so a backspace after the new word deletes as usual.
        eraseAndRetype(keyboard, "form", "from");
        keyboard.tap(keyboard.key(KeyType.BACKSPACE));
        assertTrue(keyboard.text(), keyboard.text().endsWith(" from"));
        // Nor does one far from the new word.
        keyboard.type(" ");
        eraseAndRetype(keyboard, "zorp", "probably");
        keyboard.type("zorp ");
        // "zorp" stays as typed because no fix was taught for it.
        assertTrue(keyboard.text(), keyboard.text().endsWith(" from probably zorp "));
    }

    @Test
    public void aShortcutIsOfferedAndASpaceExpandsIt() {
        KeyboardDriver keyboard = open(TEXT);
        // The shortcut is put straight into the personal store, keyed by its trigger.
        keyboard.service.personalStore.abbreviations.put("omw", new Shortcut("omw", "on my way"));
        keyboard.type("omw");
        // The expansion is offered as a strip word while the trigger is still in the field.
        assertTrue(keyboard.service.suggestions.words.contains("on my way"));
        keyboard.type(" ");
        assertEquals("on my way ", keyboard.text());
    }

    /** Slides a finger from the word's first letter across the others and lifts it on the last. */
    private static void glide(KeyboardDriver keyboard, String word) {
        // The finger goes down on the first letter before any move events are sent.
        keyboard.down(keyboard.key(word.substring(0, 1)));
        for (int i = 0; i < word.length(); i++) {
            KeyDef from = keyboard.key(word.substring(i, i + 1));
            // On the last letter the target is clamped to that same letter, so for "to" the
            // segments are t to o, then o to o.
            KeyDef to = keyboard.key(word.substring(Math.min(i + 1, word.length() - 1), Math.min(i + 2, word.length())));
            for (int step = 1; step <= 8; step++) {
                // Eight equal steps per segment; step 8 lands exactly on the target key's point.
                float x = KeyboardDriver.x(from) + (KeyboardDriver.x(to) - KeyboardDriver.x(from)) * step / 8;
                float y = KeyboardDriver.y(from) + (KeyboardDriver.y(to) - KeyboardDriver.y(from)) * step / 8;
                keyboard.touch(android.view.MotionEvent.ACTION_MOVE, x, y);
            }
        }
        KeyDef last = keyboard.key(word.substring(word.length() - 1));
        // Lifting on the last letter ends the glide and commits the word.
        keyboard.up(KeyboardDriver.x(last), KeyboardDriver.y(last));
    }

    @Test
    public void aSlideAcrossLettersWritesTheWord() {
        KeyboardDriver keyboard = open(TEXT);
        glide(keyboard, "this");
        // The field starts a sentence, so the glided word gets a capital.
        assertEquals("This ", keyboard.text());
    }

    @Test
    public void aNumberSlipIsFixedWithTheNumberRowOn() {
        // Both flags are written before open, so the new keyboard starts with the number row and
        // digit-slip fixing on.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("number_row", true).putBoolean("fix_digit_slips", true).commit();
        KeyboardDriver keyboard = open(TEXT);
        keyboard.type("d9esnt ");
        // The digit is taken as a slip for a letter, and the fixed word also gains its apostrophe.
        assertEquals("doesn't ", keyboard.text());
    }

    @Test
    public void aSlideOffersTheOtherWordsAndATapSwapsOneIn() {
        KeyboardDriver keyboard = open(TEXT);
        glide(keyboard, "to");
        assertEquals("To ", keyboard.text());
        // The other glide candidates keep the capital the glided word got.
        keyboard.tapSlot("Too");
        assertEquals("Too ", keyboard.text());
    }

    @Test
    public void anEmailAddressTypedOnceIsOfferedInTheNextEmailField() {
        int email = TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        // The newline ends the first email field; the next open is a new field that offers the
        // typed address.
        open(email).type("kim.lee@example.org\n");
        KeyboardDriver keyboard = open(email);
        keyboard.type("kim");
        keyboard.tapSlot("kim.lee@example.org");
        assertEquals("kim.lee@example.org", keyboard.text());
    }

    @Test
    public void aPhoneNumberTypedOnceIsOfferedInTheNextPhoneField() {
        // Same as the email case, but the number is offered only in a phone field.
        open(InputType.TYPE_CLASS_PHONE).type("0612345678\n");
        KeyboardDriver keyboard = open(InputType.TYPE_CLASS_PHONE);
        keyboard.type("0612");
        keyboard.tapSlot("0612345678");
        assertEquals("0612345678", keyboard.text());
    }

    @Test
    public void aWebAddressFieldOffersWordsAndGlideButCorrectsAndLearnsNothing() {
        KeyboardDriver keyboard = open(TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        keyboard.type("pizza");
        // A URI field still fills the strip with words.
        assertTrue(keyboard.service.suggestions.words.contains("pizza"));
        keyboard.type(" teh ");
        // "teh" is left as typed and, per the next line, not learned.
        assertEquals("pizza teh ", keyboard.text());
        assertEquals(null, learned(keyboard, "teh"));
        glide(keyboard, "to");
        // startsWith, because only the glided word is checked, not what follows it.
        assertTrue(keyboard.text(), keyboard.text().startsWith("pizza teh to"));
    }

    @Test
    public void aNewWordIsKeptAfterThreeTimes() {
        KeyboardDriver keyboard = open(TEXT);
        // Two typings are not enough for the word to be offered for "zorb".
        keyboard.type("zorblax zorblax ");
        keyboard.type("zorb");
        assertFalse(keyboard.service.suggestions.words.contains("zorblax"));
        // Finishing "zorblax " here makes the third typing, after which the prefix offers it.
        keyboard.type("lax ");
        keyboard.type("zorb");
        assertTrue(keyboard.service.suggestions.words.contains("zorblax"));
    }

    @Test
    public void incognitoAndLearningOffLearnNothing() {
        // The no-personalized-learning editor flag stands for an incognito field.
        KeyboardDriver incognito = new KeyboardDriver(TEXT, EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
        incognito.type("violet teapot ");
        assertEquals(null, learned(incognito, "teapot"));
        // Learning is switched off for all keyboards opened after this point.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("learn_typing", false).commit();
        KeyboardDriver off = open(TEXT);
        off.type("violet teacup becuase ");
        // Backspace right after the space; the trimmed text must still end in the typed "becuase".
        off.tap(off.key(KeyType.BACKSPACE));
        assertEquals("violet teacup becuase", off.text().trim());
        assertEquals(null, learned(off, "teacup"));
        WordSuggester words = off.service.dictionary;
        assertEquals(null, words.personalDict.userWords.get(DictionaryStore.joinKey("", "becuase")));
    }
}
