package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only dirty, removed and counts can change after construction. removed starts false because the
 * constructor never sets it.
 */
public final class KeyData {
    public final int side;
    public boolean dirty;
    public final String layout;
    public final String key;
    public boolean removed;
    public final int bucket;
    public int[] counts;

    public KeyData(int bucket, int side, String layout, String key, int[] counts) {
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(key, "key");
        this.bucket = bucket;
        this.side = side;
        this.layout = layout;
        this.key = key;
        this.counts = counts;
    }
}
