/*
 * Text to commit for a word, how many chars after the cursor it replaces, and whether a space was
 * added after it.
 */
package app.keyboard;

public final class TextSegment {
    public final String text;
    public final int deleteAfter;
    public final boolean spaceAdded;

    public TextSegment(String text, int deleteAfter, boolean spaceAdded) {
        this.text = text;
        this.deleteAfter = deleteAfter;
        this.spaceAdded = spaceAdded;
    }
}
