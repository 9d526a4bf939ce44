package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

/** A layout and key name pair with its int values. */
public final class KeyDef2 {
    public final int widthDp;
    public final String layout;
    public final String key;
    public final int[] widthByRow;
    public final int extra;

    /**
     * The constructor order is widthDp, extra, layout, key, widthByRow, which differs from the
     * field order.
     */
    public KeyDef2(int widthDp, int extra, String layout, String key, int[] widthByRow) {
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(key, "key");
        this.widthDp = widthDp;
        this.layout = layout;
        this.key = key;
        this.widthByRow = widthByRow;
        this.extra = extra;
    }
}
