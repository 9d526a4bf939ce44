package app.keyboard;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * One key of a layout. widthUnits is its width in key units; left, top, right and bottom are its
 * edges in pixels, set when the layout is arranged. id names the key for tap heat and adaptive
 * hit areas: the label for a character key, the type's name otherwise, unless given.
 */
public final class KeyDef {
    public final KeyType type;
    public final String label;
    public final float widthUnits;
    public final List<String> alternates;
    public final String hint;
    public final String id;
    public final KeyAction action;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public KeyDef(KeyType type, String label, float widthUnits, List<String> alternates, String hint, String id, KeyAction action) {
        this.type = type;
        this.label = label;
        this.widthUnits = widthUnits;
        this.alternates = alternates;
        this.hint = hint;
        this.id = id;
        this.action = action;
    }

    /**
     * Mask bits 1 to 6 leave label, widthUnits, alternates, hint, id and action at their defaults:
     * "", 1, no alternates, "", the key's own id and none.
     */
    public KeyDef(KeyType type, String label, float widthUnits, List<String> alternates, String hint, String id, KeyAction action, int mask) {
        this(type, (mask & 2) != 0 ? "" : label, (mask & 4) != 0 ? 1.0F : widthUnits,
                (mask & 8) != 0 ? CollectionsKt.<String>emptyList() : alternates, (mask & 16) != 0 ? "" : hint,
                (mask & 32) != 0 ? (type == KeyType.CHAR ? ((mask & 2) != 0 ? "" : label) : type.name()) : id,
                (mask & 64) != 0 ? null : action);
    }

    /** A character key whose label is a single letter. */
    public final boolean isLetter() {
        return type == KeyType.CHAR && label.length() == 1 && Character.isLetter(label.charAt(0));
    }
}
