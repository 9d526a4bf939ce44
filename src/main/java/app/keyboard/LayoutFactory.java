/*
 * Builds keyboard layouts as RowLayout values made of KeyRow rows of KeyDef keys: letter pages,
 * two symbol pages, a numeric pad, a bottom row, and a transform that puts a row of action keys on
 * top of an existing layout. Most character keys go through createKey$default, which turns a
 * sublabel string into one popup entry per character. symbolMap and each language's accent map
 * supply those strings. The letter builder and both symbol builders end with createControlRow,
 * whose toggle key moves between pages. Static helpers reach instance methods through INSTANCE,
 * and no builder writes any field.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class LayoutFactory {
    /**
     * Shared instance that the static helpers pass to createKey$default and use to call
     * buildLetters.
     */
    public static final LayoutFactory INSTANCE = new LayoutFactory();
    
    /**
     * Popup characters for symbol keys: createHintKeys looks up each key label here, and each
     * character of the value becomes one popup, so "$" gets four popups. Labels absent from the
     * map get no popups.
     */
    public static final Map<String, String> symbolMap = MapsKt.mapOf(
    TuplesKt.to("1", "¹½⅓¼"),
    TuplesKt.to("2", "²⅔"),
    TuplesKt.to("3", "³¾"),
    TuplesKt.to("0", "°∅"),
    TuplesKt.to("$", "¢£€¥"),
    TuplesKt.to("-", "–—_"),
    TuplesKt.to("+", "±"),
    TuplesKt.to("(", "<[{"),
    TuplesKt.to(")", ">]}"),
    TuplesKt.to("/", "\\"),
    TuplesKt.to("\"", "“”„"),
    TuplesKt.to("'", "‘’"),
    TuplesKt.to("!", "¡"),
    TuplesKt.to("?", "¿"),
    TuplesKt.to("*", "•†"),
    TuplesKt.to("=", "≠≈"),
    TuplesKt.to("%", "‰"),
    TuplesKt.to("&", "§"),
    TuplesKt.to(".", "…"),
    TuplesKt.to("#", "№"),
    TuplesKt.to("<", "≤«"),
    TuplesKt.to(">", "≥»")
);
    
    // Bit 2 of mask resets the sublabel, bit 4 the hint, to their defaults.
    public static KeyDef createKey$default(LayoutFactory factory, String label, String sublabel, String hint, int mask) {
        if (((mask & 2) != 0)) {
            sublabel = "";
        }
        String resolvedHint = ((mask & 4) != 0 ? "" : hint);
        // Each sublabel character becomes its own popup, so "ab" yields ["a", "b"] and "" yields
        // an empty list. createCharKeys passes mask 14 (2|4|8), so its null sublabel is replaced
        // by "" before this loop runs.
        ArrayList<String> popupChars = new ArrayList<>(sublabel.length());
        for (int index = 0; index < sublabel.length(); index++) {
            popupChars.add(String.valueOf(sublabel.charAt(index)));
        }
        return new KeyDef(KeyType.CHAR, label, 1.0f, popupChars, resolvedHint, null, null, 96);
    }
    
    /**
     * Action key that takes its label from the KeyAction and a width chosen by the caller;
     * applyLayoutMode passes shares of the layout width.
     */
    public static KeyDef createExtraKey(KeyAction extra, float weight) {
        return new KeyDef(KeyType.EXTRA, extra.label, weight, null, null, "", extra, 24);
    }
    
    public static RowLayout createBottomRow() {
        // The weights 1.5 + 7 + 1.5 add up to the 10 columns given to the layout.
        return new RowLayout(CollectionsKt.<KeyRow>listOf(new KeyRow(CollectionsKt.<KeyDef>listOf(new KeyDef(KeyType.TO_LETTERS, "ABC", 1.5f, null, null, null, null, 120), new KeyDef(KeyType.SPACE, null, 7.0f, null, null, null, null, 122), new KeyDef(KeyType.BACKSPACE, null, 1.5f, null, null, null, null, 122)), 0.0F, 6)), 10.0f, null, 12);
    }
    
    /**
     * Popups start with an optional hint character followed by the accents for c. The hint is
     * hintChars[index] only when codeHints is set; getOrNull gives null past the end of hintChars,
     * which leaves the hint empty.
     */
    public static KeyDef createLetterKey(boolean codeHints, Map map, char c, String hintChars, int index) {
        String hint = "";
        if ((codeHints)) {
            Character c2 = StringsKt.getOrNull(hintChars, index);
            if (c2 != null) {
                hint = String.valueOf(c2.charValue());
            }
        }
        String key = String.valueOf(c);
        String value = (String) map.get(c);
        String accentChars = (value == null ? "" : value);
        // Caps the popups at eight characters, so a hint of "$" plus nine accents keeps "$" and
        // the first seven accents.
        String sublabel = StringsKt.take(hint + accentChars, 8);
        // Mask 12 keeps the sublabel and clears the hint, so the hint character shows up only as
        // the first popup.
        return createKey$default(INSTANCE, key, sublabel, null, 12);
    }
    
    /**
     * One plain key per character, with no popups and no hint, because mask 14 resets both.
     */
    public static ArrayList<KeyDef> createCharKeys(String chars) {
        ArrayList<KeyDef> keys = new ArrayList<>(chars.length());
    for (int index = 0; index < chars.length(); index++) {
        KeyDef item = createKey$default(INSTANCE, String.valueOf(chars.charAt(index)), null, null, 14);
        keys.add(item);
    }
        return keys;
    }
    
    /**
     * One key per character, with popups taken from symbolMap; for example, "1" offers ¹½⅓¼.
     */
    public static ArrayList<KeyDef> createHintKeys(String chars) {
        ArrayList<KeyDef> keys = new ArrayList<>(chars.length());
    for (int index = 0; index < chars.length(); index++) {
        String labelChar = String.valueOf(chars.charAt(index));
        String sublabel = symbolMap.get(labelChar);
        KeyDef item = createKey$default(INSTANCE, labelChar, sublabel == null ? "" : sublabel, null, 12);
        keys.add(item);
    }
        return keys;
    }
    
    /**
     * Mask bit 4 forces ENGLISH and bit 8 drops the language key. Text type is always NORMAL and
     * returnStringKey is always false, so letters get accent popups but no code hint characters.
     */
    public static RowLayout createLetterLayout(boolean codeHints, Language language, boolean controlRow, int mask) {
        if (((mask & 4) != 0)) {
            language = Language.ENGLISH;
        }
        boolean resolvedLanguageKey = ((mask & 8) != 0 ? false : controlRow);
        return INSTANCE.buildLetters(codeHints, TextType.NORMAL, language, resolvedLanguageKey, false);
    }
    
    public static RowLayout applyLayoutMode(RowLayout layout, SettingsTab tab, boolean codeHints) {
        // columns is the total width that the new top row is divided across.
        float width = layout.columns;
        // MAIN and MORE split the width evenly across their action lists: width 10 with five
        // actions gives 2.0 each. In CODES, ALT takes a tenth and each of ten digits takes 0.09,
        // so width 10 gives 1.0 + 10 × 0.9 = 10.
        List<KeyDef> extraKeys = switch (tab) {
            case MAIN -> {
                ArrayList<KeyDef> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(KeyAction.letterKeys, 10));
                for (KeyAction extra : KeyAction.letterKeys) {
                    keys.add(createExtraKey(extra, width / KeyAction.letterKeys.size()));
                }
                yield keys;
            }
            case MORE -> {
                ArrayList<KeyDef> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(KeyAction.symbolKeys, 10));
                for (KeyAction extra : KeyAction.symbolKeys) {
                    keys.add(createExtraKey(extra, width / KeyAction.symbolKeys.size()));
                }
                yield keys;
            }
            case CODES -> {
                List<KeyDef> altKey = CollectionsKt.<KeyDef>listOf(createExtraKey(KeyAction.ALT, width / 10.0f));
                ArrayList<KeyDef> digitKeys = new ArrayList<>(10);
                for (int digit = 0; digit < 10; digit++) {
                    digitKeys.add(new KeyDef(KeyType.CODE_DIGIT, String.valueOf("1234567890".charAt(digit)), width * 0.09f, null, null, "", null, 88));
                }
                yield CollectionsKt.plus(altKey, digitKeys);
            }
        };
        // Works on a copy, so replacing the first row leaves layout.rows as it was.
        List<KeyRow> rows = new ArrayList<>(layout.rows);
        if ((codeHints)) {
            // A first row is swapped key for key only when it has exactly as many keys as
            // numberKeys, such as the hint number row from buildLetters; each replacement keeps
            // the old key's width. Any other first row stays unchanged.
            if ((rows.get(0).keys.size() == KeyAction.numberKeys.size())) {
                List firstRowKeys = rows.get(0).keys;
                ArrayList<KeyDef> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(firstRowKeys, 10));
    int index = 0;
    for (Object item : firstRowKeys) {
        if (index < 0) {
            CollectionsKt.throwIndexOverflow();
        }
        KeyDef key = (KeyDef) item;
        KeyDef item2 = createExtraKey(KeyAction.numberKeys.get(index), key.widthUnits);
        destination.add(item2);
        index++;
    }
                rows.set(0, new KeyRow(destination, rows.get(0).spacing, rows.get(0).scale));
            }
        }
        // The new action row goes on top, and the columns, alphabetic flag and label are carried
        // over from the input.
        return new RowLayout(CollectionsKt.plus(CollectionsKt.<KeyRow>listOf(new KeyRow(extraKeys, 0.0f, 2)), rows), width, layout.alphabetic, layout.label);
    }
    
    /**
     * Shared bottom row, in this order: toggle (labelled ABC for TO_LETTERS, otherwise ?123), a
     * punctuation key chosen by kind, emoji, an optional language key, space, a period with
     * language.punctuation popups, and enter.
     */
    public KeyRow createControlRow(KeyType oppositeToggle, TextType kind, Language language, boolean includeLanguageKey) {
        KeyDef languagePunctuationGroup = (switch (kind) {
            case NORMAL -> createKey$default(this, ",", "'\";:", null, 12);
            case EMAIL -> new KeyDef(KeyType.CHAR, "@", 0.0f, null, null, ",", null, 92);
            case URL -> new KeyDef(KeyType.CHAR, "/", 0.0f, null, null, ",", null, 92);
        });
        List<KeyDef> left = CollectionsKt.<KeyDef>listOf(
            new KeyDef(oppositeToggle, oppositeToggle == KeyType.TO_LETTERS ? "ABC" : "?123", 1.5f, null, null, null, null, 120),
            languagePunctuationGroup,
            new KeyDef(KeyType.EMOJI, null, 0.0f, null, null, null, null, 126));
        List<KeyDef> languageKey = includeLanguageKey ? CollectionsKt.<KeyDef>listOf(new KeyDef(KeyType.LANGUAGE, null, 0.0f, null, null, null, null, 126)) : CollectionsKt.<KeyDef>emptyList();
        // Space takes 3 units when the language key is present and 4 without it.
        float space = includeLanguageKey ? 3.0f : 4.0f;
        List<KeyDef> right = CollectionsKt.<KeyDef>listOf(
            new KeyDef(KeyType.SPACE, null, space, null, null, null, null, 122),
            createKey$default(this, ".", language.punctuation, null, 12),
            new KeyDef(KeyType.ENTER, null, 1.5f, null, null, null, null, 122));
        List<KeyDef> allKeys = CollectionsKt.plus(CollectionsKt.plus(left, languageKey), right);
        return new KeyRow(allKeys, 0.0f, 6);
    }
    
    /**
     * Needs at least three entries in language.rows and a first row of at most ten characters,
     * because every first-row index reads "1234567890", even when codeHints is set. codeHints adds
     * the number row; returnStringKey decides whether letters get code hint characters.
     */
    public RowLayout buildLetters(boolean codeHints, TextType kind, Language language, boolean includeLanguageKey, boolean returnStringKey) {
        List rows = language.rows;
        Map accentedKeyValue = (Map) language.accents;
        List<KeyRow> layout = new ArrayList<>();
        if ((codeHints)) {
            layout.add(new KeyRow(LayoutFactory.createHintKeys("1234567890"), 0.0f, 6));
        }
        // Without the number row, the first row carries digit hints.
        CharSequence firstRow = (CharSequence) rows.get(0);
        ArrayList<KeyDef> firstKeys = new ArrayList<>(firstRow.length());
        for (int idx = 0; idx < firstRow.length(); idx++) {
            char key = firstRow.charAt(idx);
            String hint = String.valueOf("1234567890".charAt(idx));
            KeyDef item;
            if (codeHints) {
                // With the number row present, first-row letters take their hint from
                // "%\\|=[]<>{}" instead of from the digits, and only when returnStringKey is set.
                item = createLetterKey(returnStringKey, accentedKeyValue, key, "%\\|=[]<>{}", idx);
            } else {
                String accents = (String) accentedKeyValue.get(key);
                if (accents == null) {
                    accents = "";
                }
                // Mask 8 keeps both values: "q" at index 0 with no accents gets popup "1" and hint
                // "1".
                item = createKey$default(INSTANCE, String.valueOf(key), hint + accents, hint, 8);
            }
            firstKeys.add(item);
        }
        layout.add(new KeyRow(firstKeys, 0.0f, 6));
        CharSequence secondRow = (CharSequence) rows.get(1);
        ArrayList<KeyDef> secondKeys = new ArrayList<>(secondRow.length());
        for (int idx2 = 0; idx2 < secondRow.length(); idx2++) {
            secondKeys.add(createLetterKey(returnStringKey, accentedKeyValue, secondRow.charAt(idx2), "@#$_&-+()/", idx2));
        }
        // Only the second row uses the language's spacing; every other row passes 0.
        layout.add(new KeyRow(secondKeys, language.spacing, 4));
        CharSequence thirdRow = (CharSequence) rows.get(2);
        ArrayList<KeyDef> thirdKeys = new ArrayList<>(thirdRow.length());
        for (int idx3 = 0; idx3 < thirdRow.length(); idx3++) {
            thirdKeys.add(createLetterKey(returnStringKey, accentedKeyValue, thirdRow.charAt(idx3), "*\"':;!?", idx3));
        }
        // The third row is framed by shift and backspace, 1.5 units each.
        layout.add(new KeyRow(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.<KeyDef>listOf(new KeyDef(KeyType.SHIFT, null, 1.5f, null, null, null, null, 122)), thirdKeys), new KeyDef(KeyType.BACKSPACE, null, 1.5f, null, null, null, null, 122)), 0.0f, 6));
        layout.add(createControlRow(KeyType.TO_SYMBOLS, kind, language, includeLanguageKey));
        // The label joins "letters-" and the language code.
        return new RowLayout(layout, 10.0f, true, "letters-" + language.code);
    }
    
    /**
     * Four rows by four columns. The four variant keys fill these slots: the first two end rows
     * one and two, and the last two flank "0" in row four.
     */
    public RowLayout buildPadLayout(InputVariant kind) {
        List<KeyDef> rowFive;
        // This switches on ordinal, so reordering the InputVariant constants changes which variant
        // each kind gets.
        switch (kind.ordinal()) {
            case 0:
                rowFive = CollectionsKt.<KeyDef>listOf(createKey$default(this, "-", "+*/()", null, 12), createKey$default(this, "\u2423", null, null, 14),
                        createKey$default(this, ",", null, null, 14), createKey$default(this, ".", null, null, 14));
                break;
            case 1:
                rowFive = CollectionsKt.<KeyDef>listOf(createKey$default(this, "-", "()/,.\u2423", null, 12), createKey$default(this, "+", null, null, 14),
                        createKey$default(this, "*", null, null, 14), createKey$default(this, "#", null, null, 14));
                break;
            case 2:
                rowFive = CollectionsKt.<KeyDef>listOf(createKey$default(this, "-", ".,\u2423", null, 12), createKey$default(this, "\u2423", null, null, 14),
                        createKey$default(this, "/", null, null, 14), createKey$default(this, ":", null, null, 14));
                break;
            default:
                // Any ordinal beyond 2 throws here.
                throw new NoWhenBranchMatchedException();
        }
        List<KeyDef> firstRow = CollectionsKt.plus(createCharKeys("123"), rowFive.get(0));
        List<KeyDef> secondRow = CollectionsKt.plus(createCharKeys("456"), rowFive.get(1));
        List<KeyDef> thirdList = CollectionsKt.plus(createCharKeys("789"), new KeyDef(KeyType.BACKSPACE, null, 0.0f, null, null, null, null, 126));
        List<KeyDef> fourthRow = CollectionsKt.<KeyDef>listOf(rowFive.get(2), createKey$default(this, "0", null, null, 14), rowFive.get(3), new KeyDef(KeyType.ENTER, null, 0.0f, null, null, null, null, 126));
        List<KeyRow> rows = CollectionsKt.<KeyRow>listOf(
            new KeyRow(firstRow, 0.0f, 6),
            new KeyRow(secondRow, 0.0f, 6),
            new KeyRow(thirdList, 0.0f, 6),
            new KeyRow(fourthRow, 0.0f, 6));
        String string = kind.name().toLowerCase(Locale.ROOT);
        // The label joins "pad-" and the lower-cased variant name.
        return new RowLayout(rows, 4.0f, "pad-" + string, 4);
    }
    
    /**
     * Second symbol page. Its "?123" key goes back to the first symbol page, and each symbol
     * carries popups from symbolMap; for example, "<" offers ≤ and «.
     */
    public RowLayout buildSymbols2Layout(TextType kind, Language language, boolean includeLanguageKey) {
        return new RowLayout(CollectionsKt.<KeyRow>listOf(
            new KeyRow(LayoutFactory.createHintKeys("~`|•√π÷×[]"), 0.0f, 6),
            new KeyRow(LayoutFactory.createHintKeys("£€¥¢^°={}\\"), 0.0f, 6),
            new KeyRow(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.<KeyDef>listOf(new KeyDef(KeyType.TO_SYMBOLS, "?123", 1.5f, null, null, null, null, 120)), LayoutFactory.createHintKeys("%©®™✓<>")), new KeyDef(KeyType.BACKSPACE, null, 1.5f, null, null, null, null, 122)), 0.0f, 6),
            createControlRow(KeyType.TO_LETTERS, kind, language, includeLanguageKey)), 10.0f, "symbols2", 4);
    }
    
    /**
     * First symbol page: digits, punctuation, and a "=\\<" key that opens the second page; all
     * three rows get their popups from symbolMap.
     */
    public RowLayout buildSymbolsLayout(TextType kind, Language language, boolean includeLanguageKey) {
        return new RowLayout(CollectionsKt.<KeyRow>listOf(
            new KeyRow(LayoutFactory.createHintKeys("1234567890"), 0.0f, 6),
            new KeyRow(LayoutFactory.createHintKeys("@#$_&-+()/"), 0.0f, 6),
            new KeyRow(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.<KeyDef>listOf(new KeyDef(KeyType.TO_SYMBOLS2, "=\\<", 1.5f, null, null, null, null, 120)), LayoutFactory.createHintKeys("*\"':;!?")), new KeyDef(KeyType.BACKSPACE, null, 1.5f, null, null, null, null, 122)), 0.0f, 6),
            createControlRow(KeyType.TO_LETTERS, kind, language, includeLanguageKey)), 10.0f, "symbols", 4);
    }
}
