package app.keyboard;

/** A string of letters with a count. */
public final class LetterGroup {
    public final String letters;
    public final int count;

    /**
     * The count comes first here, before letters, unlike the field order.
     */
    public LetterGroup(int count, String letters) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(letters, "letters");
        this.letters = letters;
        this.count = count;
    }
}
