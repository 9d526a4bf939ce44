package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

/** One stored heat-map row: the day, orientation, layout and key with its tap bins. */
public final class HeatRow {
    public final int day;
    public final String layout;
    public final String key;
    public final int[] bins;
    public final int orientation;

    /**
     * The constructor order is day, orientation, layout, key, bins, which differs from the
     * field order.
     */
    public HeatRow(int day, int orientation, String layout, String key, int[] bins) {
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(key, "key");
        this.day = day;
        this.layout = layout;
        this.key = key;
        this.bins = bins;
        this.orientation = orientation;
    }
}
