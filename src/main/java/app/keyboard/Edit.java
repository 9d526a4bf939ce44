package app.keyboard;

/**
 * Before, match and after are all fixed at construction.
 */
public final class Edit {
    public final String before;
    public final String match;
    public final String after;

    public Edit(String before, String match, String after) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(after, "after");
        this.before = before;
        this.match = match;
        this.after = after;
    }
}
