package app.keyboard;

/**
 * A strip or tools-row item: kind 0 suggestion slot, 1 settings, 2 clipboard, 3 microphone, 4 emoji
 * search result, 5 close search, 6 tools toggle, 7 status, 8 status toggle; index is the slot within
 * its kind, and left and right its horizontal bounds.
 */
public final class HitRegion {
    public final int kind;
    public final int index;
    public final float left;
    public final float right;

    public HitRegion(int kind, int index, float left, float right) {
        this.kind = kind;
        this.index = index;
        this.left = left;
        this.right = right;
    }
}
