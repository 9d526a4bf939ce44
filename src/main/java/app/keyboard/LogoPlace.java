package app.keyboard;

import kotlin.ranges.RangesKt;

/** Placement of the logo: its size and x/y offsets. */
public final class LogoPlace {
    public static final LogoPlace DEFAULT = new LogoPlace(100, 0, 0);
    public final int size;
    public final int y;
    public final int x;

    /**
     * Arguments are size, x, y, but the y field is declared before x.
     */
    public LogoPlace(int size, int x, int y) {
        this.size = size;
        this.x = x;
        this.y = y;
    }

    /**
     * Moves center toward the end (percent > 0) or the start (percent <= 0),
     * by percent of the way until the item of the given size touches that edge.
     */
    public static float nudge(float center, float start, float end, float size, int percent) {
        // Example: center 50, start 0, end 200, size 40 and clamped 50 give max(50, 180) = 180,
        // then 130 × 50 / 100 + 50 = 115. A center already past the target stays put.
        int clamped = RangesKt.coerceIn(percent, -100, 100);
        return ((clamped > 0 ? Math.max(center, end - size / 2) : Math.min(center, size / 2 + start)) - center) * Math.abs(clamped) / 100.0F + center;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LogoPlace)) {
            return false;
        }
        LogoPlace other = (LogoPlace) o;
        if (size != other.size) {
            return false;
        }
        if (x != other.x) {
            return false;
        }
        return y == other.y;
    }

    @Override
    public final int hashCode() {
        int i = Integer.hashCode(size) * 31;
        int i1 = (Integer.hashCode(x) + i) * 31;
        return Integer.hashCode(y) + i1;
    }

    @Override
    public final String toString() {
        return "LogoPlace(size=" + size + ", x=" + x + ", y=" + y + ")";
    }
}
