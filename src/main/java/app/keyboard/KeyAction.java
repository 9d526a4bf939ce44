package app.keyboard;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The keys of the extra-keys row. keyCode is the Android key code sent; 0 marks a modifier (Ctrl,
 * Alt, Fn). The view relies on the ordinals of CTRL (2), ALT (3), LEFT (5), UP (7) and RIGHT (8).
 */
public enum KeyAction {
    ESC("Esc", 111, false),
    TAB("Tab", 61, false),
    CTRL("Ctrl", 0, false),
    ALT("Alt", 0, false),
    FN("Fn", 0, false),
    LEFT("\u2190", 21, true),
    DOWN("\u2193", 20, true),
    UP("\u2191", 19, true),
    RIGHT("\u2192", 22, true),
    HOME("Home", 122, false),
    END("End", 123, false),
    PGUP("PgUp", 92, false),
    PGDN("PgDn", 93, false),
    INS("Ins", 124, false),
    DEL("Del", 112, true),
    F1("F1", 131, false),
    F2("F2", 132, false),
    F3("F3", 133, false),
    F4("F4", 134, false),
    F5("F5", 135, false),
    F6("F6", 136, false),
    F7("F7", 137, false),
    F8("F8", 138, false),
    F9("F9", 139, false),
    F10("F10", 140, false),
    F11("F11", 141, false),
    F12("F12", 142, false);

    /** The row with the letters: Esc, Tab, Ctrl, Alt, the four arrows and Fn. */
    public static final List<KeyAction> letterKeys = CollectionsKt.listOf(ESC, TAB, CTRL, ALT, LEFT, DOWN, UP, RIGHT, FN);
    /** The row while Fn is on. */
    public static final List<KeyAction> symbolKeys = CollectionsKt.listOf(HOME, END, PGUP, PGDN, INS, DEL, F11, F12, FN);
    /** F1 to F10, which take the place of the top row's keys while Fn is on. */
    public static final List<KeyAction> numberKeys = CollectionsKt.listOf(F1, F2, F3, F4, F5, F6, F7, F8, F9, F10);

    public final String label;
    public final int keyCode;
    /** Repeats while held, like backspace. */
    public final boolean repeatable;

    KeyAction(String label, int keyCode, boolean repeatable) {
        this.label = label;
        this.keyCode = keyCode;
        this.repeatable = repeatable;
    }
}
