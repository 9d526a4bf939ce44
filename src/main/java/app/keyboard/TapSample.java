package app.keyboard;

/** One tap: the layout and key ids, where in the key it landed (0 to 1 each way), and the orientation. */
public final class TapSample {
    public final String layout;
    public final String key;
    public final float x;
    public final float y;
    public final int orientation;

    public TapSample(String layout, String key, float x, float y, int orientation) {
        this.layout = layout;
        this.key = key;
        this.x = x;
        this.y = y;
        this.orientation = orientation;
    }
}
