package app.keyboard;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Holds the given lists as they are, without copying them.
 */
public final class SaveRequest {
    public final BackupData snapshot;
    public final TextBuffer heatChanges;
    public final List changedWords;
    public final List removedWordKeys;
    public final List changedPairs;
    public final List removedPairKeys;
    public final List changedEntries;
    public final List removedEntries;
    public final List changedShortcuts;
    public final List removedShortcutKeys;

    /**
     * Bit 1 nulls snapshot. Bits 2 through 256 replace the lists in argument order with an empty
     * list; for example, mask 6 empties changedWords and removedWordKeys. heatChanges is never
     * replaced.
     */
    public SaveRequest(BackupData snapshot, List changedWords, List removedWordKeys, List changedPairs, List removedPairKeys, List changedEntries, List removedEntries, List changedShortcuts, List removedShortcutKeys, TextBuffer heatChanges, int mask) {
        EmptyList empty = EmptyList.INSTANCE;
        // Each set bit of mask replaces the matching argument with its default.
        this.snapshot = (mask & 1) != 0 ? null : snapshot;
        this.changedWords = (mask & 2) != 0 ? empty : changedWords;
        this.removedWordKeys = (mask & 4) != 0 ? empty : removedWordKeys;
        this.changedPairs = (mask & 8) != 0 ? empty : changedPairs;
        this.removedPairKeys = (mask & 16) != 0 ? empty : removedPairKeys;
        this.changedEntries = (mask & 32) != 0 ? empty : changedEntries;
        this.removedEntries = (mask & 64) != 0 ? empty : removedEntries;
        this.changedShortcuts = (mask & 128) != 0 ? empty : changedShortcuts;
        this.removedShortcutKeys = (mask & 256) != 0 ? empty : removedShortcutKeys;
        this.heatChanges = heatChanges;
    }
}
