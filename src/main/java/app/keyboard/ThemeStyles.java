/*
 * Resolves a whole palette, three dp constants and a medium typeface once, from the activity's
 * night-mode flag and display density. All fields are final, so a later theme or density change
 * needs a new instance. Each colour comes from pickColor, which chooses a light or dark ARGB
 * literal, or from pickAccentColor, which reads the system accent palette on Android 12 and above.
 * The static create helpers take a bit mask that replaces chosen arguments with theme defaults.
 * dpToPx, makeRoundedShape and styleText all scale by the stored density.
 */
package app.keyboard;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelrarex.keyboard.SettingsActivity;

/**
 * The colour palette, size constants, typeface and drawable/text helpers for the current light or dark theme,
 * resolved once against the given activity.
 */
public final class ThemeStyles {
    public final SettingsActivity settingsActivity;
    public final boolean isDarkMode;
    /**
     * Pixels per dp, used by every dp-to-pixel step here; for example 20 dp at density 2.5 becomes
     * 50.
     */
    public final float density;

    // Colours
    public final int backgroundColor, surfaceColor, keyColor, keyPressedColor, accentColor, hintColor, onSurfaceColor, iconColor;

    // Material You colors (fallback to regular colors on Android < 12)
    public final int primaryAccent, onPrimaryColor, secondaryAccent, onSecondaryColor;
    public final int errorColor, onErrorColor, errorContainerColor, onErrorContainerColor, successColor, inverseSurfaceColor, inverseOnSurfaceColor, inversePrimaryColor;

    // Constants
    public final int cornerRadiusDp = 20;
    public final int iconPaddingDp = 12;
    public final int largeTextSize = 28;

    // Typeface used for bold text styles
    public final Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public ThemeStyles(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
        // Only the night bits of uiMode are compared, so both UI_MODE_NIGHT_NO and an undefined
        // night mode give the light palette. This is set before any colour because pickColor and
        // pickAccentColor read isDarkMode.
        isDarkMode = (settingsActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        density = settingsActivity.getResources().getDisplayMetrics().density;
        backgroundColor = pickColor(0xFFF6F7F9L, 0xFF121316L);
        surfaceColor = pickColor(0xFFFFFFFFL, 0xFF1E2024L);
        keyColor = pickColor(0xFFECEEF2L, 0xFF282A30L);
        keyPressedColor = pickColor(0xFFE7EAF0L, 0xFF2F3238L);
        accentColor = pickColor(0xFFC6CAD2L, 0xFF474A52L);
        hintColor = pickColor(0xFF70747DL, 0xFF93979FL);
        onSurfaceColor = pickColor(0xFF1B1C1FL, 0xFFE8EAEDL);
        iconColor = pickColor(0xFF4A4D55L, 0xFFB7BBC3L);
        primaryAccent = pickAccentColor(android.R.color.system_accent1_600, android.R.color.system_accent1_200, 0xFF2563EBL, 0xFF8AB4F8L);
        onPrimaryColor = pickAccentColor(android.R.color.system_accent1_0, android.R.color.system_accent1_800, 0xFFFFFFFFL, 0xFF0B2A6BL);
        secondaryAccent = pickAccentColor(android.R.color.system_accent1_100, android.R.color.system_accent1_700, 0xFFDCE6FFL, 0xFF26437AL);
        onSecondaryColor = pickAccentColor(android.R.color.system_accent1_900, android.R.color.system_accent1_100, 0xFF0B2A6BL, 0xFFD8E4FFL);
        errorColor = pickColor(0xFFB3261EL, 0xFFF2B8B5L);
        onErrorColor = pickColor(0xFFFFFFFFL, 0xFF601410L);
        errorContainerColor = pickColor(0xFFFCE4E2L, 0xFF4A1512L);
        onErrorContainerColor = pickColor(0xFF5F1410L, 0xFFF9DEDCL);
        successColor = pickColor(0xFF1B7F3BL, 0xFF7BD694L);
        inverseSurfaceColor = pickColor(0xFF2F3033L, 0xFFE8EAEDL);
        inverseOnSurfaceColor = pickColor(0xFFF2F3F5L, 0xFF1B1C1FL);
        inversePrimaryColor = pickColor(0xFFA8C7FAL, 0xFF1D4FC4L);
    }

    // Picks the light or dark variant of an ARGB colour literal.
    public final int pickColor(long light, long dark) {
        // The cast keeps the low 32 bits, so 0xFF121316L becomes the int ARGB value with alpha
        // 0xFF, which is a negative int.
        return (int) (isDarkMode ? dark : light);
    }

    // Replaces the alpha channel of a colour.
    public static int withAlpha(int color, int alpha) {
        // Keeps the low 24 RGB bits and shifts alpha into the top byte, so alpha is expected in
        // 0..255 and higher bits fall off; withAlpha(0xFF2F3033, 0x24) gives 0x242F3033.
        return (color & 0xFFFFFF) | (alpha << 24);
    }

    public final int pickAccentColor(int lightRes, int darkRes, long lightFallback, long darkFallback) {
        // On Android 12+ use the system dynamic-color palette; otherwise fall back to the hand-picked literals
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int resId = isDarkMode ? darkRes : lightRes;
            // The activity resolves the system accent resource for the current theme, and the
            // fallback literals are ignored on this path.
            return settingsActivity.getColor(resId);
        }
        return pickColor(lightFallback, darkFallback);
    }

    public final IconDrawable buildIcon(IconType icon, int color, int sizeDp) {
        return new IconDrawable(icon, color, dpToPx(sizeDp));
    }

    // Default-argument form: bit 2 of defaultsMask uses iconColor; the size is always 24 dp.
    public static IconDrawable createIcon(ThemeStyles styles, IconType icon, int color, int defaultsMask) {
        return styles.buildIcon(icon, (defaultsMask & 2) != 0 ? styles.iconColor : color, 24);
    }

    // Default-argument form: bit 2 of defaultsMask uses cornerRadiusDp, bit 4 leaves the shape unstroked.
    public static GradientDrawable createRoundedDrawable(ThemeStyles styles, int fillColor, int cornerRadiusDp, int borderColor, int defaultsMask) {
        // The stroke thickness is fixed at 1 dp. A mask of 6 gives the theme corner radius and no
        // stroke, whatever borderColor is passed.
        return styles.makeRoundedShape(1.0F, fillColor, (defaultsMask & 2) != 0 ? styles.cornerRadiusDp : cornerRadiusDp, (defaultsMask & 4) != 0 ? 0 : borderColor);
    }

    // Default-argument form: bit 1 of defaultsMask drops the content, bit 2 uses a corner radius of 0,
    // bit 4 uses onSurfaceColor.
    public static RippleDrawable createRipple(ThemeStyles styles, ColorDrawable content, int cornerRadiusDp, int rippleColor, int defaultsMask) {
        Drawable mask = null;
        if ((defaultsMask & 1) != 0) {
            content = null;
        }
        if ((defaultsMask & 2) != 0) {
            cornerRadiusDp = 0;
        }
        // For example, a mask of 7 drops content, uses radius 0 and the theme onSurfaceColor, so the
        // ripple gets a plain white rectangle as its mask.
        int color = (defaultsMask & 4) != 0 ? styles.onSurfaceColor : rippleColor;

        // 0x24 is alpha 36 of 255, so the chosen colour shows at about 14% opacity in every state
        // of the single-colour list.
        int rippleColorWithAlpha = withAlpha(color, 0x24);
        ColorStateList colorStateList = ColorStateList.valueOf(rippleColorWithAlpha);

        // Without content the ripple is bounded by a white mask: a plain rect at radius 0, rounded otherwise
        if (content == null && cornerRadiusDp >= 0) {
            // Flags of 12 set the 4 bit, so the mask shape has no stroke, and leave the 2 bit
            // clear, so cornerRadiusDp is kept. With content present, or with a negative radius,
            // no mask is made.
            mask = cornerRadiusDp == 0 ? new ColorDrawable(0xFFFFFFFF) : createRoundedDrawable(styles, 0xFFFFFFFF, cornerRadiusDp, 0, 12);
        }

        return new RippleDrawable(colorStateList, content, mask);
    }

    public final int dpToPx(int dp) {
        // Multiplies by density before roundToInt gives the int result; for example, 24 dp at density
        // 2.0 passes 48.0.
        return kotlin.math.MathKt.roundToInt(dp * density);
    }

    // A filled rounded rect; a non-zero border colour adds a stroke of strokeThickness dp, at least 1 px wide.
    public final GradientDrawable makeRoundedShape(float strokeThickness, int fillColor, int cornerRadiusDp, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        float cornerRadius = cornerRadiusDp * density;
        shape.setCornerRadius(cornerRadius);
        shape.setColor(fillColor);

        // A border colour of exactly 0 means no stroke, so fully transparent black can't be drawn
        // as a border.
        if (borderColor != 0) {
            int strokeWidth = kotlin.math.MathKt.roundToInt(strokeThickness * density);
            // Guards small densities: 1 dp at density 0.75 passes 0.75 to roundToInt, and any result
            // below 1 is raised to 1 px.
            if (strokeWidth < 1) {
                strokeWidth = 1;
            }
            shape.setStroke(strokeWidth, borderColor);
        }
        return shape;
    }

    public final void styleText(TextView textView, TextStyle textStyle, int textColor) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.size);
        textView.setTextColor(textColor);
        if (textStyle.bold) {
            // The typeface is set on both branches, so restyling a reused TextView never leaves an
            // earlier medium face behind.
            textView.setTypeface(mediumTypeface);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
        // Spacing is extra pixels per line, spacing times density, with a multiplier of 1; 4 at
        // density 2 adds 8 px. A value of 0 or below skips the call, so a reused view keeps its
        // earlier spacing.
        if (textStyle.spacing > 0.0F) {
            float spacingMultiplier = textStyle.spacing * density;
            textView.setLineSpacing(spacingMultiplier, 1.0F);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    }

    public final TextView createTextView(CharSequence text, TextStyle textStyle, int textColor) {
        TextView textView = new TextView(settingsActivity);
        textView.setText(text);
        styleText(textView, textStyle, textColor);
        return textView;
    }
}
