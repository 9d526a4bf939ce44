package app.keyboard

/**
 * What the suggestion strip shows: the slot words and which slot is which. An index of -1 means the
 * strip has no such slot.
 */
data class Suggestions(
    /** The slot texts. */
    @JvmField val words: List<String> = emptyList(),
    /** The autocorrect target, drawn bold. */
    @JvmField val primaryIndex: Int = -1,
    /** The word as typed. */
    @JvmField val rawIndex: Int = -1,
    /** The word autocorrect would put in. */
    @JvmField val correction: String? = null,
    /** The double-width remembered entry. */
    @JvmField val wideIndex: Int = -1,
    /** Picks from this strip are not learned. */
    @JvmField val skipLearning: Boolean = false,
    @JvmField val emojiIndex: Int = -1,
    /** Text put in instead of the slot text. */
    @JvmField val replacement: String? = null,
    /** Chars before the cursor that a wide or replacing pick deletes. */
    @JvmField val replaceLength: Int = 0,
    /** The whole strip is emoji. */
    @JvmField val allEmoji: Boolean = false,
    /** A strip of remembered entries that replace the text typed. */
    @JvmField val replacesText: Boolean = false,
    @JvmField val pasteIndex: Int = -1,
    @JvmField val putBackIndex: Int = -1,
    /** The word around the cursor, re-cased. */
    @JvmField val rewriteIndex: Int = -1,
) {
    /** Java callers: the first nine values, each left at its default where its mask bit (1 to 8) is set. */
    constructor(
        words: List<String>, primaryIndex: Int, rawIndex: Int, correction: String?, wideIndex: Int,
        skipLearning: Boolean, emojiIndex: Int, replacement: String?, replaceLength: Int, mask: Int,
    ) : this(
        words,
        if (mask and 2 != 0) -1 else primaryIndex,
        if (mask and 4 != 0) -1 else rawIndex,
        if (mask and 8 != 0) null else correction,
        if (mask and 16 != 0) -1 else wideIndex,
        if (mask and 32 != 0) false else skipLearning,
        if (mask and 64 != 0) -1 else emojiIndex,
        if (mask and 128 != 0) null else replacement,
        if (mask and 256 != 0) 0 else replaceLength,
    )

    companion object {
        /** The empty strip. */
        @JvmField val DEFAULT = Suggestions()
    }
}
