package app.keyboard;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/** The learned data as exported or imported: words, pairs, entries, shortcuts and a time. */
public final class BackupData {
    public final List<EntryRecord> entries;
    public final List<PairRow> pairs;
    public final List<Shortcut> shortcuts;
    public final long timestamp;
    public final List<WordRow> words;

    /** Each set bit of the mask leaves the matching list empty; the time is 0. */
    public BackupData(ArrayList words, ArrayList pairs, ArrayList entries, ArrayList shortcuts, int mask) {
        // Mask 5 (bits 1 and 4) empties words and entries and keeps pairs and shortcuts; mask 15
        // empties all four.
        this((mask & 1) != 0 ? EmptyList.INSTANCE : words, (mask & 2) != 0 ? EmptyList.INSTANCE : pairs, (mask & 4) != 0 ? EmptyList.INSTANCE : entries,
                (mask & 8) != 0 ? EmptyList.INSTANCE : shortcuts, 0L);
    }

    /**
     * The lists are kept as passed, not copied, so later changes to them show here.
     */
    public BackupData(List words, List pairs, List entries, List shortcuts, long timestamp) {
        Intrinsics.checkNotNullParameter(words, "words");
        Intrinsics.checkNotNullParameter(pairs, "pairs");
        Intrinsics.checkNotNullParameter(entries, "entries");
        Intrinsics.checkNotNullParameter(shortcuts, "shortcuts");
        this.words = words;
        this.pairs = pairs;
        this.entries = entries;
        this.shortcuts = shortcuts;
        this.timestamp = timestamp;
    }
}
