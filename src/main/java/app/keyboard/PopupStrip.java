package app.keyboard;

import java.util.List;

/** The long-press popup over a key: its options in cells of cellWidth from (left, top), and the one selected. */
public final class PopupStrip {
    public final KeyDef key;
    public final List<String> options;
    public final float left;
    public final float top;
    public final float cellWidth;
    public int selected;

    public PopupStrip(KeyDef key, List<String> options, float left, float top, float cellWidth) {
        this.key = key;
        this.options = options;
        this.left = left;
        this.top = top;
        this.cellWidth = cellWidth;
    }
}
