package app.keyboard;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RowLayout {
    public final boolean alphabetic;
    public final List<KeyRow> rows;
    public final String label;
    public final float columns;
    public final float rowCount;

    /**
     * When bit 8 of i is set, the label falls back to the empty string and str is ignored.
     */
    public RowLayout(List<KeyRow> rows, float columns, String str, int i) {
        this(rows, columns, false, (i & 8) != 0 ? "" : str);
    }

    /**
     * rowCount is the sum of all row scales: the layout's height in rows.
     */
    public RowLayout(List<KeyRow> rows, float columns, boolean z, String str) {
        Intrinsics.checkNotNullParameter(str, "id");
        this.rows = rows;
        this.columns = columns;
        this.alphabetic = z;
        this.label = str;
        double sum = 0.0d;
        for (Object obj : rows) {
            sum += (double) ((KeyRow) obj).scale;
        }
        this.rowCount = (float) sum;
    }

    /**
     * Rows go top to bottom starting at (width, height). Each key starts where the previous one
     * ended, and the row starts after spacing * density. For example, spacing 0.5, density 2 and a
     * start of 0 put the first key's left edge at 1.
     */
    public final void layout(float width, float height, float density, float scaleFactor) {
        for (KeyRow rowDefs : this.rows) {
            float f = rowDefs.spacing;
            float scale = rowDefs.scale;
            float width2 = (f * density) + width;
            Iterator it = rowDefs.keys.iterator();
            while (it.hasNext()) {
                KeyDef keyDef = (KeyDef) it.next();
                keyDef.left = width2;
                keyDef.top = height;
                width2 += keyDef.widthUnits * density;
                keyDef.right = width2;
                keyDef.bottom = (scale * scaleFactor) + height;
            }
            height += scale * scaleFactor;
        }
    }
}
