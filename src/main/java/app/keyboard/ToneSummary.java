package app.keyboard;

import java.util.Iterator;
import java.util.Map;

import util.collections.ArrayUtils;

/** A map of int arrays together with the sum of all their values. */
public final class ToneSummary {
    public final int total;
    public final Map<String, int[]> tones;

    /**
     * total is summed once here. Each value must be an int[], and later changes to the map do not
     * update total.
     */
    public ToneSummary(Map tones) {
        this.tones = tones;
        Iterator iterator = tones.values().iterator();
        int sum = 0;
        while (iterator.hasNext()) {
            sum += ArrayUtils.sumInts((int[]) iterator.next());
        }
        this.total = sum;
    }
}
