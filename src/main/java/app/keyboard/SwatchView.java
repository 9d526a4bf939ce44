package app.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.pelrarex.keyboard.SettingsActivity;

/**
 * One colour of the picker's palette: a filled circle of that colour with a thin ring in the
 * outline colour, so pale colours still show on a pale sheet.
 */
public final class SwatchView extends View {
    public final int color;
    public final ColorPicker picker;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwatchView(int color, ColorPicker picker, SettingsActivity activity) {
        super(activity);
        this.color = color;
        this.picker = picker;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        ThemeStyles theme = picker.theme;
        float radius = Math.min(getWidth(), getHeight()) / 2.0F - theme.dpToPx(6);
        if (radius <= 0.0F) {
            return;
        }
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(theme.density);
        paint.setColor(theme.accentColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
