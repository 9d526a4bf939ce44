package app.keyboard;

import android.widget.LinearLayout;

/**
 * Pairs a slider row's container layout with its RangeSlider.
 */
public final class ViewHolder {
    public final LinearLayout container;
    public final RangeSlider model;

    public ViewHolder(LinearLayout container, RangeSlider model) {
        this.container = container;
        this.model = model;
    }
}
