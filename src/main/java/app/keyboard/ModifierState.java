package app.keyboard;

public final class ModifierState {
    public boolean locked;
    public int level = 0;
    public long timestamp;
    public boolean pending;

    public boolean isActive() { return locked || level != 0; }

    public int getLevel() {
        // Locked with no level reports as level 1.
        return (level == 0 && locked) ? 1 : level;
    }

    public void consume() {
        if (locked) {
            // While locked, only flag the reset as pending.
            pending = true;
            return;
        }
        // Only level 1 clears after one use; higher levels stay.
        if (level == 1) level = 0;
    }

    /** Off: no level, unlocked, nothing pending. */
    public void reset() {
        level = 0;
        locked = false;
        pending = false;
    }
}
