package app.keyboard;

/** The word around the cursor: its chars before and after the cursor. */
public final class WordSpan {
    public final int before;
    public final int after;

    public WordSpan(int before, int after) {
        this.before = before;
        this.after = after;
    }
}
