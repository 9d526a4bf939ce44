package app.keyboard;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarex.keyboard.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Settings page with the personal key heat map: where taps landed on the keys of one layout,
 * for a range of days or a single day, optionally only for one way of holding the phone. Below
 * the map are the hit-area and recording settings and the row that erases the recorded taps.
 */
public final class HeatMapPage extends SettingsPage {

    /** The layout whose keys are shown ("letters-us", "symbols", "pad-number", ...). */
    public String layout = "";

    /** The range buttons: days (0 for all time), label, and how the range reads in a sentence. */
    public final List<RangeOption> rangeOptions = Arrays.asList(
        new RangeOption(1, "Today", "today"),
        new RangeOption(7, "7 days", "the last 7 days"),
        new RangeOption(30, "30 days", "the last 30 days"),
        new RangeOption(0, "All time", "all time"));
    /** The "phone held" buttons: orientation id (-1 for both), label, and the phrase added to the range. */
    public final List<HeldOption> heldOptions = Arrays.asList(
        new HeldOption(-1, "Both", ""),
        new HeldOption(0, "Portrait", " in portrait"),
        new HeldOption(1, "Landscape", " in landscape"));

    public KeyHeatView heatMap;
    public TextView mostLabel, totalLabel, emptyLabel, hitNoteLabel, dayLabel;
    public SwitchRow layoutRow;
    public SegmentedControl rangePicker, heldPicker;
    public LinearLayout heldBox, dayBox;
    public final FrameLayout sliderHolder;
    public RangeSlider daySlider;
    /** Holds the recorded taps; every read of its recorder is made under its lock. */
    public final DictionaryStore tapStore;
    /** Which of {@link #rangeOptions} is shown while no single day is picked. */
    public int rangeIndex = 1;
    /** The days with recorded taps for the shown layout, ascending. */
    public List<Integer> days = Arrays.asList();
    /** The day picked on the day slider, or null while a range is shown. */
    public Integer selectedDay = null;
    /**
     * Index into heldOptions: 0 for both orientations. refresh() puts it back to 0 whenever the
     * picker is hidden.
     */
    public int heldIndex = 0;
    /**
     * Formats epoch days as dates. The zone is set to UTC in the constructor, because day *
     * 86400000 is UTC midnight; a local zone west of UTC would show the day before.
     */
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.US);

    public HeatMapPage(SettingsActivity activity) {
        super(activity, SettingsSection.HEAT);
        tapStore = activity.getLazyState();
        sliderHolder = new FrameLayout(activity);
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** A layout's readable name ("Letters (...)", "Symbols", "Number pad", ...) from its key ("letters-us", ...). */
    public static String layoutLabel(String keyModelName) {
        if (keyModelName.startsWith("letters-")) {
            Language lang = null;
            for (Language l : (List<Language>) Language.LANGUAGES) {
                // The text after "letters-" must equal a language code exactly. For an unknown
                // code, the raw key is shown inside the parentheses.
                if (l.code.equals(keyModelName.substring("letters-".length()))) { lang = l; break; }
            }
            return "Letters (" + (lang != null ? lang.name : keyModelName) + ")";
        } else if (keyModelName.equals("symbols")) return "Symbols";
        else if (keyModelName.equals("symbols2")) return "More symbols";
        else if (keyModelName.equals("pad-number")) return "Number pad";
        else if (keyModelName.equals("pad-phone")) return "Phone pad";
        else if (keyModelName.equals("pad-datetime")) return "Date and time pad";
        // Any other key is shown unchanged.
        return keyModelName;
    }

    /**
     * Every newly built view starts on the current language's letter layout, whatever was shown
     * before.
     */
    @Override public final View createView() {
        layout = defaultLayout();
        ArrayList<String> rangeLabels = new ArrayList<>(rangeOptions.size());
        for (RangeOption option : rangeOptions) rangeLabels.add(option.label);
        rangePicker = new SegmentedControl(activity, theme, rangeLabels, "Days shown");
        // Picking a range drops a picked single day, so the range takes effect.
        rangePicker.setOnSelect(i -> { rangeIndex = (Integer) i; selectedDay = null; refresh(); return kotlin.Unit.INSTANCE; });
        ArrayList<String> heldLabels = new ArrayList<>(heldOptions.size());
        for (HeldOption option : heldOptions) heldLabels.add(option.label);
        heldPicker = new SegmentedControl(activity, theme, heldLabels, "Phone held");
        heldPicker.setOnSelect(i -> {
            heldIndex = (Integer) i;
            refresh();
            return kotlin.Unit.INSTANCE;
        });
        heldBox = new LinearLayout(activity);
        heldBox.setOrientation(LinearLayout.VERTICAL);
        // An 8dp gap above the picker. Hiding heldBox hides the gap with it.
        heldBox.addView(new View(activity),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                theme.dpToPx(8)));
        heldBox.addView(heldPicker);
        layoutRow = rowFactory.createChevronRow("Keys shown", " ", null, new PreferenceCallback(this, 4));
        dayLabel = theme.createTextView("", TextStyle.SUMMARY, theme.iconColor);
        dayBox = new LinearLayout(activity);
        dayBox.setOrientation(LinearLayout.VERTICAL);
        dayBox.setPaddingRelative(theme.dpToPx(16), theme.dpToPx(12), theme.dpToPx(16), 0);
        dayBox.addView(dayLabel);
        LinearLayout.LayoutParams slLp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Negative margins let the slider reach 14dp into dayBox's 16dp side padding, so its track
        // lines up with the label text.
        slLp.setMarginStart(-theme.dpToPx(14));
        slLp.setMarginEnd(-theme.dpToPx(14));
        dayBox.addView(sliderHolder, slLp);
        totalLabel = theme.createTextView("", TextStyle.TITLE, theme.onSurfaceColor);
        mostLabel = theme.createTextView("", TextStyle.SUMMARY, theme.iconColor);
        heatMap = new KeyHeatView(activity, prefStore, theme.isDarkMode, theme.iconColor);
        heatMap.setFocusable(true);
        heatMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        emptyLabel = theme.createTextView("", TextStyle.BODY, theme.iconColor);
        emptyLabel.setGravity(Gravity.CENTER);
        emptyLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        emptyLabel.setPadding(theme.dpToPx(8), theme.dpToPx(36), theme.dpToPx(8), theme.dpToPx(36));
        hitNoteLabel = theme.createTextView("", TextStyle.SUMMARY, theme.iconColor);
        hitNoteLabel.setPadding(0, theme.dpToPx(10), 0, 0);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPaddingRelative(theme.dpToPx(16), theme.dpToPx(16),
            theme.dpToPx(16), theme.dpToPx(12));
        card.addView(totalLabel);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mlp.bottomMargin = theme.dpToPx(12);
        card.addView(mostLabel, mlp);
        card.addView(heatMap);
        card.addView(hitNoteLabel);
        card.addView(emptyLabel);
        activity.startPersonalWait();
        // The map card (readout, map, day slider and layout row), the hit-area and recording
        // settings, and the erase card.
        View topGap = makeSpacer(4);
        View midGap = makeSpacer(12);
        LinearLayout mapCard = rowFactory.createClippedCard(card, dayBox, layoutRow);
        TextView hitHeading = rowFactory.createHeading("Hit areas");
        LinearLayout hitCard = rowFactory.createClippedCard(toggleRow(SettingCatalog.adaptKeys, true, false),
            toggleRow(SettingCatalog.showHitAreas, false, true));
        TextView hitSummary = rowFactory.createSummary("Where the spot your taps on a key land most is off its middle, its hit area follows a little: never more than a quarter of a key, and only after 20 taps on it. The keys are drawn where they always were. Space, shift, delete and the other wide keys never move. Built from the last 30 days of taps, separately for portrait and landscape; while one has few taps, it follows the other. Autocorrect also counts on it: a key whose taps lean toward its neighbor makes that neighbor's letter a likelier typo.");
        TextView recordingHeading = rowFactory.createHeading("Recording");
        LinearLayout recordingCard = rowFactory.createClippedCard(
            toggleRow(SettingCatalog.tapHeat, true, false));
        TextView recordingSummary = rowFactory.createSummary("Counted day by day: where on each key your finger lands. Not what you type, and not in what order. Nothing in password or incognito fields, or while \"Learn from my typing\" is off. Glides are not counted.");
        TextView keepSummary = rowFactory.createSummary("Single days are kept for 90 days; older ones are added together and stay under All time. The heat map stays on this phone: it is not part of an export.");
        // "Erase" is drawn in the warning color, its row on a tinted card.
        TextView eraseHeading = rowFactory.createHeading("Erase");
        eraseHeading.setTextColor(theme.errorColor);
        LanguageSpec clearSetting = SettingCatalog.clearHeat;
        SwitchRow clearRow = new SwitchRow(activity, theme, clearSetting.wordsFile, clearSetting.bigramsFile,
            ThemeStyles.createIcon(theme, IconType.TRASH, theme.errorColor, 4));
        clearRow.titleView.setTextColor(clearRow.styles.errorColor);
        // The confirmation sheet's Clear erases the taps and refreshes, so the page falls back to
        // its empty message.
        clearRow.setAction(new PreferenceCallback(this, 5));
        View clearCard = rowFactory.createClippedCard(clearRow);
        clearCard.setBackground(ThemeStyles.createRoundedDrawable(theme, theme.onErrorColor, theme.cornerRadiusDp,
            ThemeStyles.withAlpha(theme.errorColor, 153), 8));
        registerView(clearCard, clearSetting);
        return wrapInScroll(topGap, rangePicker, heldBox, midGap, mapCard, hitHeading, hitCard, hitSummary,
            recordingHeading, recordingCard, recordingSummary, keepSummary, eraseHeading, clearCard);
    }

    @Override public final void refreshState() {
        super.refreshState();
        // Draw the map once the recorded taps have been read and the page has been built.
        if (tapStore.isLoaded() && heatMap != null) refresh();
    }

    /** The layouts that can be shown: the default layout first, then every layout with taps recorded, in name order, each only if a key model can be built for it. */
    public final ArrayList<String> availableLayouts() {
        List<String> first = Collections.singletonList(defaultLayout());
        HashMap<String, ?> counts;
        synchronized (tapStore) {
            // -1 counts both orientations. Only the key set is used: the layouts that have any
            // taps.
            counts = tapStore.store.countKeyTouches(-1);
        }
        ArrayList<String> all = new ArrayList<>(counts.keySet());
        Collections.sort(all);
        ArrayList<String> joined = new ArrayList<>(first);
        joined.addAll(all);
        ArrayList<String> have = new ArrayList<>();
        // The LinkedHashSet drops the second copy of the default layout if it also has taps, while
        // keeping it first.
        for (String l : new LinkedHashSet<>(joined)) {
            // A layout whose key model can't be built is left out, even the default one.
            if (buildKeyMap(l) != null) have.add(l);
        }
        return have;
    }

    /** The letter layout of the current language. */
    public final String defaultLayout() {
        return "letters-" + prefStore.getLanguage().code;
    }

    /** Builds the key model for a layout key, or null for a key that names no known layout. */
    public final RowLayout buildKeyMap(String layout) {
        boolean hide = prefStore.getEnabledLanguages().size() > 1;
        if (layout.startsWith("letters-")) {
            Language lang = null;
            for (Language l : (List<Language>) Language.LANGUAGES) {
                if (l.code.equals(layout.substring("letters-".length()))) { lang = l; break; }
            }
            if (lang == null) return null;
            // Only a language found in Language.LANGUAGES gets a layout; any other letters key
            // gives null.
            return LayoutFactory.createLetterLayout(prefStore.isNumberRow(), lang, hide, 16);
        } else if (layout.equals("symbols")) {
            return LayoutFactory.INSTANCE.buildSymbolsLayout(TextType.NORMAL, prefStore.getLanguage(), hide);
        } else if (layout.equals("symbols2")) {
            return LayoutFactory.INSTANCE.buildSymbols2Layout(TextType.NORMAL, prefStore.getLanguage(), hide);
        } else if (layout.startsWith("pad-")) {
            InputVariant pad = null;
            for (InputVariant pt : InputVariant.values()) {
                // Lowercasing with Locale.ROOT keeps the match from depending on the device
                // language. For example, "pad-number" matches an enum constant named NUMBER.
                if (pt.name().toLowerCase(Locale.ROOT).equals(layout.substring("pad-".length()))) {
                    pad = pt;
                    break;
                }
            }
            return pad != null ? LayoutFactory.INSTANCE.buildPadLayout(pad) : null;
        }
        return null;
    }

    public final void refresh() {
        int totalTouches;
        synchronized (tapStore) {
            // Taps in both orientations, on all layouts and days. This decides which empty message
            // is shown below.
            totalTouches = tapStore.store.countAll(-1);
        }
        int held;
        synchronized (tapStore) {
            // Landscape taps only (orientation id 1).
            held = tapStore.store.countAll(1);
        }
        // The "phone held" picker is only offered once there are landscape taps.
        boolean asked = held > 0;
        heldBox.setVisibility(asked ? View.VISIBLE : View.GONE);
        // Back to "Both" when the picker is hidden, so no hidden choice keeps filtering the map.
        if (!asked) heldIndex = 0;
        heldPicker.selectIndex(heldIndex);
        // Orientation id passed to the recorder: -1 both, 0 portrait, 1 landscape.
        int orientation = heldOptions.get(heldIndex).orientation;
        // Fall back to the default layout when the shown one can no longer be built.
        ArrayList<String> haveLayouts = availableLayouts();
        // Erasing taps or switching language can drop the shown layout from the list.
        if (!haveLayouts.contains(layout)) layout = defaultLayout();
        layoutRow.setVisibility(haveLayouts.size() > 1 ? View.VISIBLE : View.GONE);
        layoutRow.setSummary(layoutLabel(layout));
        // The day slider: one mark per day with taps, rebuilt only when those days have changed.
        List<Integer> newDays;
        synchronized (tapStore) {
            newDays = tapStore.store.listKeysForLayout(orientation, layout);
        }
        // Lists are equal only with the same days in the same order, so any added or removed day
        // rebuilds the slider.
        boolean resetSlider = !newDays.equals(days);
        days = newDays;
        // A picked day that no longer has taps for this layout and orientation returns the page to
        // the range view.
        if (selectedDay != null && !days.contains(selectedDay)) selectedDay = null;
        // With one day or none, the slider has nothing to choose between.
        dayBox.setVisibility(days.size() > 1 ? View.VISIBLE : View.GONE);
        if (days.size() > 1 && (resetSlider || daySlider == null)) {
            sliderHolder.removeAllViews();
            // The slider moves over indexes into days, not over day numbers, and starts on the
            // last (newest) index. For example, 5 days give 0..4, starting at 4.
            daySlider = new RangeSlider(activity, theme, new SliderRange(0, days.size() - 1, 1, days.size() - 1),
                "Show a single day");
            daySlider.setShowDefault(false);
            // Spoken as the date of the index; a drag turns the index back into an epoch day, and
            // refresh() then rebuilds the slider only if the days have changed.
            daySlider.setSpoken(new PreferenceCallback(this, 0));
            daySlider.setOnChange(new PreferenceCallback(this, 0));
            sliderHolder.addView(daySlider);
        }
        Integer day = selectedDay;
        if (day == null) {
            dayLabel.setText("Or drag to look at a single day");
        } else {
            // Moves the slider to the picked day's index, for example when the day was kept across
            // a refresh.
            if (daySlider != null) RangeSlider.setValueSilently(daySlider, days.indexOf(day));
            int today;
            synchronized (tapStore) {
                today = tapStore.currentEpochDay();
            }
            dayLabel.setText(day.intValue() == today
                ? "Today only" : dayFormat.format(new Date(day.intValue() * 86400000L)) + " only");
        }
        // rangeIndex itself is left unchanged, so it stays stored while a single day is shown.
        rangePicker.selectIndex(day == null ? rangeIndex : -1);
        ToneSummary stats;
        if (day != null) {
            int dayValue = day;
            synchronized (tapStore) {
                stats = tapStore.store.snapshot(layout, dayValue, dayValue, orientation);
            }
        } else {
            // The range length in days; 0 means all time.
            int span = rangeOptions.get(rangeIndex).days;
            synchronized (tapStore) {
                // Today is read under the same lock as the snapshot that uses it.
                int today = tapStore.currentEpochDay();
                if (span <= 0) {
                    // 0 to Integer.MAX_VALUE covers every recorded day, including the summed days
                    // older than 90.
                    stats = tapStore.store.snapshot(layout, 0, Integer.MAX_VALUE, orientation);
                } else {
                    // Both ends are inclusive. For example, span 7 with today 20000 gives
                    // 19994..20000, seven days; span 1 gives today alone.
                    stats = tapStore.store.snapshot(layout, today - span + 1, today, orientation);
                }
            }
        }
        String whenText;
        if (day == null) {
            whenText = rangeOptions.get(rangeIndex).phrase;
        } else {
            int today;
            synchronized (tapStore) {
                today = tapStore.currentEpochDay();
            }
            whenText = day.intValue() == today
                ? "today" : dayFormat.format(new Date(day.intValue() * 86400000L));
        }
        // For example, "the last 7 days" + " in portrait". "Both" adds nothing.
        String whenHint = whenText + heldOptions.get(heldIndex).phrase;
        // "1 tap" is singular; any other total is grouped with US separators. For example, 12345
        // gives "12,345 taps", and 0 gives "0 taps".
        totalLabel.setText(stats.total == 1 ? "1 tap" : String.format(Locale.US, "%,d", stats.total) + " taps");
        // The five keys with the most taps, most first.
        List<Map.Entry<String, Integer>> keyCounts = new ArrayList<>(stats.tones.size());
        // Each key's int array is summed into one total for ranking.
        for (Map.Entry<String, int[]> entry : stats.tones.entrySet()) {
            int sum = 0;
            for (int count : entry.getValue()) sum += count;
            keyCounts.add(new AbstractMap.SimpleEntry<>(entry.getKey(), sum));
        }
        ArrayList<Map.Entry<String, Integer>> tapped = new ArrayList<>();
        for (Map.Entry<String, Integer> e : keyCounts) {
            // Keys with no taps are never listed.
            if (e.getValue() > 0) tapped.add(e);
        }
        // Most first. The sort is stable, so ties keep the order of stats.tones.
        tapped.sort((x, y) -> Integer.compare(y.getValue(), x.getValue()));
        List<String> most = new ArrayList<>();
        // At most five keys, or fewer when fewer were tapped.
        for (Map.Entry<String, Integer> e : tapped.subList(0, Math.min(5, tapped.size()))) {
            // Action keys and keys without a readable legend get a readable name.
            String key = e.getKey();
            most.add(switch (key) {
                case "TO_LETTERS" -> "ABC";
                case "LANGUAGE" -> "globe";
                case "TO_SYMBOLS2" -> "=\\<";
                case "BACKSPACE" -> "delete";
                case " " -> "space";
                case "," -> "comma";
                case "." -> "period";
                // The visible-space symbol is also named "space".
                case "\u2423" -> "space";
                case "EMOJI" -> "emoji";
                case "ENTER" -> "enter";
                case "SHIFT" -> "shift";
                case "SPACE" -> "space";
                case "TO_SYMBOLS" -> "?123";
                default -> key;
            });
        }
        mostLabel.setText(most.isEmpty() ? "" : "Most tapped: " + String.join(", ", most));
        mostLabel.setVisibility(most.isEmpty() ? View.GONE : View.VISIBLE);
        // With no taps in the chosen range, the map and note are hidden. The message tells apart
        // taps elsewhere, recording off, and nothing recorded at all.
        if (stats.total == 0) {
            heatMap.setVisibility(View.GONE);
            hitNoteLabel.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyLabel.setText(totalTouches > 0 ? "No taps on these keys for " + whenHint + "."
                : !prefStore.prefs.getBoolean("tap_heat", true) ? "Nothing recorded, and recording is off."
                : "Nothing recorded yet. Type for a while.");
            // The map keeps whatever it last drew; it is only hidden.
            return;
        }
        emptyLabel.setVisibility(View.GONE);
        heatMap.setVisibility(View.VISIBLE);
        RowLayout km = buildKeyMap(layout);
        LayoutData shift = null;
        // Hit areas are drawn only when adapting is on (default on) and showing them is on
        // (default off).
        if (km != null && prefStore.prefs.getBoolean("adapt_keys", true)
                && prefStore.prefs.getBoolean("show_hit_areas", false)) {
            MapPair touches = tapStore.buildSnapshot();
            shift = KeyboardUtils.blendTaps(km, touches,
                    orientation == 1 ? 1 : 0);
        }
        if (km != null) {
            RowLayout shown = heatMap.keyModel;
            // Row counts of the old and new key model are compared before the new one replaces the
            // old.
            boolean sameRows = shown != null && shown.rows != null && km.rows.size() == shown.rows.size();
            heatMap.keyModel = km;
            heatMap.summary = stats;
            heatMap.secondaryData = shift;
            // The cleared cache makes relayout() start from the new keyboard, stats and shift.
            heatMap.heatBitmap = null;
            // A different number of rows changes the map's height.
            if (!sameRows) heatMap.requestLayout();
            heatMap.relayout();
            heatMap.invalidate();
        }
        hitNoteLabel.setVisibility(shift == null ? View.GONE : View.VISIBLE);
        hitNoteLabel.setText(shift == null ? "" : shift.map.isEmpty()
            ? "No key has had enough taps to move yet."
            : "Lines: where each key's hit area ends now, if it moved. Dots: where your taps on it land most."
                + (held > 0 && orientation != 1 ? " The hit areas shown are portrait's." : ""));
        // Spoken description holding the same layout, range, total and top keys as the visible
        // labels.
        heatMap.setContentDescription("Heat map of the " + layoutLabel(layout) + " keys for "
            + whenHint + ". " + (stats.total == 1 ? "1 tap" : String.format(Locale.US, "%,d", stats.total) + " taps")
            + ". Most tapped keys, most first: " + String.join(", ", most) + ".");
    }

}
