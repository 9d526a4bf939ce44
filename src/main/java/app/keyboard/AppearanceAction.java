package app.keyboard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.pelrarex.keyboard.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * The appearance page's actions, one kind each: the swatches of the System, Color and Picture
 * theme choices (1, 2, 3), "Save this look" (4), a colour picked for the background (7), the
 * Color row (8), the Custom tint row (9), the tint choice (10) and the "Move and zoom" row (11).
 */
public final class AppearanceAction implements Function0, Function1, Function3 {
    public final int kind;
    public final AppearancePage page;

    public AppearanceAction(int kind, AppearancePage page) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        AppearancePage page = this.page;
        SettingsActivity activity = page.activity;
        AppPrefs prefs = page.prefStore;
        switch (this.kind) {
            case 4:
                saveLook();
                return Unit.INSTANCE;
            case 8:
                new ColorPicker(activity).showColorPicker("Background color", prefs.getBackgroundColor(), new WordCaseTransform(11), new AppearanceAction(7, page));
                return Unit.INSTANCE;
            case 9:
                // BackgroundTask kind 4 stores the picked colour under the setting's key, tint_color.
                new ColorPicker(activity).showColorPicker("Tint color", prefs.getTintColor(), new WordCaseTransform(11), new BackgroundTask(page, SettingCatalog.tintColor, new WordCaseTransform(22)));
                return Unit.INSTANCE;
            default:
                activity.getLooks().openPictureEditor();
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invoke(Object value) {
        AppearancePage page = this.page;
        switch (this.kind) {
            case 7:
                page.activity.getLooks().setBackgroundColor(((Integer) value).intValue());
                return Unit.INSTANCE;
            default:
                // Index 0 is the picture's own tint, index 1 a custom one, which starts from the
                // tint now shown.
                AppPrefs prefs = page.prefStore;
                SharedPreferences.Editor edit = prefs.prefs.edit();
                if (((Integer) value).intValue() == 0) {
                    edit.remove("tint_color");
                } else {
                    edit.putInt("tint_color", prefs.getTintColor());
                }
                edit.apply();
                return Unit.INSTANCE;
        }
    }

    /** Paints the swatch of a theme choice into the box. */
    @Override
    public final Object invoke(Object row, Object canvas, Object box) {
        AppearancePage page = this.page;
        AppPrefs prefs = page.prefStore;
        Theme light = page.lightPalette;
        switch (this.kind) {
            case 1:
                // The light palette fills the upper left, the dark one the lower right.
                KeyboardUtilsKt.drawKeyBackground$default(page.theme, (Canvas) canvas, (RectF) box, light.background, light.key, light.accent, null, page.darkPalette, 64);
                break;
            case 2: {
                int color = prefs.getBackgroundColor();
                Theme palette = BackgroundImages.isDark(color) ? page.darkPalette : light;
                KeyboardUtilsKt.drawKeyBackground$default(page.theme, (Canvas) canvas, (RectF) box, color, palette.key, palette.accent, null, null, 192);
                break;
            }
            default: {
                int color = prefs.getBackgroundImageColor();
                Theme palette = BackgroundImages.isDark(color) ? page.darkPalette : light;
                Bitmap picture = prefs.getBackground() == 2 ? BackgroundImages.getBackground(page.activity, prefs.prefs.getLong("background_stamp", 0L)) : null;
                KeyboardUtilsKt.drawKeyBackground$default(page.theme, (Canvas) canvas, (RectF) box, color, palette.key, palette.accent, picture, null, 128);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Keeps the look now set under themes/<id>: the picture (for a picture look) as background.jpg,
     * a picture of the keyboard as thumb.jpg, and its settings in the saved list.
     */
    private void saveLook() {
        AppearancePage page = this.page;
        SettingsActivity activity = page.activity;
        AppPrefs prefs = page.prefStore;
        String id = String.valueOf(System.currentTimeMillis());
        File directory = new File(new File(activity.getFilesDir(), "themes"), id);
        try {
            directory.mkdirs();
            if (prefs.getBackground() == 2) {
                kotlin.io.FilesKt.copyTo(BackgroundImages.getBackgroundFile(activity), new File(directory, "background.jpg"), true, 8192);
            }
            Bitmap thumb = KeyboardUtils.renderKeyboardBitmap(activity, prefs);
            FileOutputStream stream = new FileOutputStream(new File(directory, "thumb.jpg"));
            try {
                thumb.compress(Bitmap.CompressFormat.JPEG, 88, stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            kotlin.io.FilesKt.deleteRecursively(directory);
            activity.showToast("That look could not be saved", null, null);
            return;
        }
        ArrayList<SavedLook> looks = new ArrayList<>(KeyboardUtils.loadThemes(activity));
        Integer tintColor = prefs.prefs.contains("tint_color") ? Integer.valueOf(prefs.getTintColor()) : null;
        looks.add(new SavedLook(id, prefs.getBackground(), prefs.getBackgroundColor(), prefs.getBackgroundImageColor(), prefs.getBackgroundTransform(), prefs.getKeyOpacity(), prefs.getTintStrength(), tintColor));
        KeyboardUtils.saveThemes(activity, looks);
        page.refreshState();
        activity.showToast("Look saved", null, null);
    }
}
