package app.keyboard;

/**
 * Immutable snapshot of the panel shown and the keyboard page, plus the shift, lock and visibility
 * flags.
 */
public final class ToolbarState {
    public final KeyboardPage layout;
    public final boolean locked;
    public final PanelMode mode;
    public final boolean shifted;
    public final boolean visible;

    public ToolbarState(PanelMode toolbarMode, boolean shifted, KeyboardPage layoutMode, boolean locked, boolean visible) {
        this.mode = toolbarMode;
        this.shifted = shifted;
        this.layout = layoutMode;
        this.locked = locked;
        this.visible = visible;
    }
}
