package app.keyboard;

/**
 * A learned pair: the word, the word before it, and the text committed for it; all fixed at
 * construction.
 */
public final class Edit {
    public final String word;
    public final String previous;
    public final String text;

    public Edit(String word, String previous, String text) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.word = word;
        this.previous = previous;
        this.text = text;
    }
}
