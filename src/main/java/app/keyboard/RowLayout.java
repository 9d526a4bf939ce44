package app.keyboard;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RowLayout {
    public final boolean mirrored;
    public final List rows;
    public final String label;
    public final float originX;
    public final float totalWidth;

    /**
     * When bit 8 of i is set, the label falls back to the empty string and str is ignored.
     */
    public RowLayout(List rows, float originX, String str, int i) {
        this(rows, originX, false, (i & 8) != 0 ? "" : str);
    }

    /**
     * totalWidth is the sum of all row scales.
     */
    public RowLayout(List rows, float originX, boolean z, String str) {
        Intrinsics.checkNotNullParameter(str, "id");
        this.rows = rows;
        this.originX = originX;
        this.mirrored = z;
        this.label = str;
        double sum = 0.0d;
        for (Object obj : rows) {
            sum += (double) ((RowDefs) obj).scale;
        }
        this.totalWidth = (float) sum;
    }

    /**
     * Rows go top to bottom starting at (width, height). Each key starts where the previous one
     * ended, and the row starts after spacing * density. widthDp and heightDp hold right and
     * bottom edges, not sizes. For example, spacing 0.5, density 2 and a start of 0 put the first
     * key's left edge at 1.
     */
    public final void layout(float width, float height, float density, float scaleFactor) {
        for (RowDefs rowDefs : (List<RowDefs>) this.rows) {
            float f = rowDefs.spacing;
            float scale = rowDefs.scale;
            float width2 = (f * density) + width;
            Iterator it = rowDefs.values.iterator();
            while (it.hasNext()) {
                KeyDef keyDef = (KeyDef) it.next();
                keyDef.offsetX = width2;
                keyDef.offsetY = height;
                width2 += keyDef.weight * density;
                keyDef.widthDp = width2;
                keyDef.heightDp = (scale * scaleFactor) + height;
            }
            height += scale * scaleFactor;
        }
    }
}
