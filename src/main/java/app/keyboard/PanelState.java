package app.keyboard;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Holds the given lists as they are, without copying them.
 */
public final class PanelState {
    public final BackupData header;
    public final TextBuffer source;
    public final List rows;
    public final List sections;
    public final List tags;
    public final List aliases;
    public final List extras;
    public final List pairs;
    public final List hints;
    public final List history;

    /**
     * Bit 1 nulls header. Bits 2 through 256 replace the lists in argument order with an empty
     * list; for example, mask 6 empties rows and sections. source is never replaced.
     */
    public PanelState(BackupData header, List rows, List sections, List tags, List aliases, List extras, List pairs, List hints, List history, TextBuffer source, int mask) {
        EmptyList empty = EmptyList.INSTANCE;
        // Each set bit of mask replaces the matching argument with its default.
        this.header = (mask & 1) != 0 ? null : header;
        this.rows = (mask & 2) != 0 ? empty : rows;
        this.sections = (mask & 4) != 0 ? empty : sections;
        this.tags = (mask & 8) != 0 ? empty : tags;
        this.aliases = (mask & 16) != 0 ? empty : aliases;
        this.extras = (mask & 32) != 0 ? empty : extras;
        this.pairs = (mask & 64) != 0 ? empty : pairs;
        this.hints = (mask & 128) != 0 ? empty : hints;
        this.history = (mask & 256) != 0 ? empty : history;
        this.source = source;
    }
}
