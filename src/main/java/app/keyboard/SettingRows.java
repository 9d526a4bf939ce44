package app.keyboard;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarex.keyboard.SettingsActivity;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The rows of the preview pages that store an int setting: a slider with its value shown beside
 * the title, and a segmented choice under a title and summary.
 */
public final class SettingRows {
    private SettingRows() {
    }

    /**
     * A slider row for the setting, starting from its stored value (or the range's default). Moving
     * the slider stores the value; tapping the value puts the default back.
     */
    public static ViewHolder sliderRow(PreviewPanel page, LanguageSpec spec, SliderRange range, Function1 valueText, Function1 spokenText) {
        SettingsActivity activity = page.activity;
        ThemeStyles theme = page.theme;
        TextView valueLabel = theme.createTextView("", TextStyle.LABEL, theme.iconColor);
        RangeSlider slider = new RangeSlider(activity, theme, range, spec.wordsFile);
        slider.setSpoken(spokenText);
        slider.setValue(page.prefStore.prefs.getInt(spec.languageCode, range.defaultValue), false);
        bindValue(range, valueLabel, valueText, page, spokenText, slider.getValue());
        slider.setOnChange(new SettingsBinder(page, spec, range, valueLabel, valueText, spokenText));
        valueLabel.setOnClickListener(new ActionClickListener(slider, range, 2));
        LinearLayout container = CardBuilder.createRow(page.rowFactory, theme, spec.wordsFile, slider, valueLabel);
        container.setPaddingRelative(theme.dpToPx(16), theme.dpToPx(12), theme.dpToPx(16), theme.dpToPx(12));
        page.registerView(container, spec);
        return new ViewHolder(container, slider);
    }

    /** A row choosing one of the labels; the chosen index is stored as the setting. */
    public static LinearLayout choiceRow(PreviewPanel page, LanguageSpec spec, int defaultIndex, List labels) {
        SettingsActivity activity = page.activity;
        ThemeStyles theme = page.theme;
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPaddingRelative(theme.dpToPx(16), theme.dpToPx(12), theme.dpToPx(16), theme.dpToPx(12));
        row.addView(theme.createTextView(spec.wordsFile, TextStyle.BODY, theme.onSurfaceColor));
        TextView summary = theme.createTextView(spec.bigramsFile, TextStyle.SUMMARY, theme.iconColor);
        summary.setPadding(0, theme.dpToPx(2), 0, 0);
        row.addView(summary);
        SegmentedControl control = new SegmentedControl(activity, theme, labels, spec.wordsFile);
        control.selectIndex(page.prefStore.prefs.getInt(spec.languageCode, defaultIndex));
        // BackgroundTask kind 4 stores the index; the page and its preview follow the change.
        control.setOnSelect(new BackgroundTask(page, spec, new WordCaseTransform(22)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = theme.dpToPx(12);
        row.addView(control, params);
        page.registerView(row, spec);
        return row;
    }

    /** Shows the slider's value in its label, and the spoken form for accessibility. */
    public static void bindValue(SliderRange range, TextView label, Function1 valueText, PreviewPanel page, Function1 spokenText, int value) {
        label.setText((CharSequence) valueText.invoke(Integer.valueOf(value)));
        label.setContentDescription((CharSequence) spokenText.invoke(Integer.valueOf(value)));
    }
}
