package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only selected, enabled and codes can change after construction. enabled starts false because the
 * constructor never sets it.
 */
public final class KeyData {
    public final int flags;
    public boolean selected;
    public final String layout;
    public final String key;
    public boolean enabled;
    public final int keyCode;
    public int[] codes;

    public KeyData(int keyCode, int flags, String layout, String key, int[] codes) {
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(key, "key");
        this.keyCode = keyCode;
        this.flags = flags;
        this.layout = layout;
        this.key = key;
        this.codes = codes;
    }
}
