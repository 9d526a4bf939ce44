/*
 * Gathers static helpers for a keyboard: splitting text into words, saving and loading looks as a
 * JSON array under themes/index.json, a small JSON writer, and deriving theme colours from
 * preferences. It also turns tap histograms into per-row and per-key offsets, maps heat values to
 * colours, and renders an offscreen keyboard preview bitmap. saveThemes writes the same keys that
 * parseTheme reads, and loadThemes runs parseTheme once per array entry. blendTaps runs
 * adjustColors twice, feeding the first result in as the prior of the second, and adjustColors
 * runs peakPosition on each histogram axis. renderKeyboardBitmap combines keyRowHeight,
 * buildLayout and buildThemeColorsFromPrefs, which in turn calls buildThemeColors. The only shared
 * state is the two constant palettes read by gradientColor.
 */
package app.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.ClassReference;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import util.collections.MapUtils;

public abstract class KeyboardUtils {

    /**
     * Opaque ARGB palette that gradientColor uses when dim is false; it runs from light yellow to
     * dark red as heat rises.
     */
    public static final int[] warmColors = new int[]{
            0xFFFFD45E,
            0xFFFBA83C,
            0xFFF06A25,
            0xFFC62828,
            0xFF7F1010,
    };
    /**
     * Opaque ARGB palette that gradientColor uses when dim is true; it runs the other way, from
     * dark red to pale yellow.
     */
    public static final int[] coolColors = new int[]{
            0xFF7A1F1F,
            0xFFC43C22,
            0xFFF0732A,
            0xFFFDB849,
            0xFFFFF0A0,
    };

    /**
     * Lowercases with the root locale and splits on runs of anything other than letters, digits
     * and apostrophes, keeping the pieces between them. For example, "Don't stop!" gives "don't"
     * and "stop"; the empty tail after "!" is dropped by the final filter.
     */
    public static ArrayList<String> tokenize(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        // The pattern is compiled on every call.
        Matcher m = Pattern.compile("[^\\p{L}\\p{N}']+").matcher(lower);
        Iterable<String> parts;
        // With no separator, the whole lowercased text is the only piece; the filter below still
        // drops it if the input is empty.
        if (!m.find()) parts = CollectionsKt.listOf(lower.toString());
        else {
            ArrayList<String> a = new ArrayList<>(10);
            int start = 0;
            do {
                a.add(lower.subSequence(start, m.start()).toString());
                start = m.end();
            } while (m.find());
            // Adds the text after the last separator, which is empty when the input ends with a
            // separator.
            a.add(lower.subSequence(start, lower.length()).toString());
            parts = a;
        }
        ArrayList<String> out = new ArrayList<>();
        // Drops the empty pieces left by leading, trailing or adjacent separators.
        for (String s : parts) if (s.length() > 0) out.add(s);
        return out;
    }

    /**
     * Overwrites themes/index.json in the app files directory with one JSON object per look, in
     * list order. Any failure, including an I/O error, is rethrown unchecked through sneakyThrow
     * rather than being declared.
     */
    public static void saveThemes(Context ctx, ArrayList<SavedLook> themes) {
        try {
            File dir = new File(ctx.getFilesDir(), "themes");
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            File file = new File(dir, "index.json");
            // Only presizes the list: the collection's size is used, or 10 when no size is known.
            ArrayList<JSONObject> arr = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(themes, 10));
            for (SavedLook t : themes) {
                JSONObject o = new JSONObject()
                        .put("id", t.id)
                        .put("background", t.kind)
                        .put("color", t.color)
                        .put("imageColor", t.position)
                        .put("zoom", t.keys.zoom)
                        .put("x", t.keys.x)
                        .put("y", t.keys.y)
                        .put("keyOpacity", t.keyOpacity)
                        .put("tintStrength", t.tint);
                // The key is written only when a tint colour is set, and parseTheme checks
                // has("tintColor") to restore null.
                if (t.tintColor != null) o.put("tintColor", t.tintColor.intValue());

                arr.add(o);
            }
            String text = new JSONArray(arr).toString();
            // On a write failure the stream is closed with the error attached before it is
            // rethrown; on success it is closed explicitly below.
            FileOutputStream stream = new FileOutputStream(file);
            try {
                FilesKt.writeTextImpl(stream, text, Charsets.UTF_8);
            } catch (Throwable e) {
                CloseableKt.closeFinally(stream, e);
                throw e;
            }
            stream.close();
        } catch (Throwable thrown) {
            // Errors from creating the directory or file, building the JSON or writing all end up
            // here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Appends v to sb as JSON text, recursing into maps and iterables. Null, strings, numbers and
     * booleans are written directly, and any other type throws IllegalArgumentException; output
     * written before the throw stays in sb.
     */
    public static void writeJsonValue(Object v, StringBuilder sb) {
        if (v == null) sb.append("null");
        else if (v instanceof String) writeJsonString((String) v, sb);
        else if (v instanceof Number || v instanceof Boolean) sb.append(v.toString());
        else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object key = e.getKey();
                Object value = e.getValue();
                if (!first) sb.append(',');
                // Map keys of any type become JSON strings through String.valueOf, so a null key
                // is written as "null".
                writeJsonString(String.valueOf(key), sb);
                sb.append(':');
                writeJsonValue(value, sb);
                first = false;
            }
            sb.append('}');
        } else if (v instanceof Iterable<?>) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Iterable<?>) v) {
                if (!first) sb.append(',');
                writeJsonValue(o, sb);
                first = false;
            }
            sb.append(']');
        } else throw new IllegalArgumentException("not JSON: " + new ClassReference(v.getClass()));
    }

    public static void writeJsonString(String s, StringBuilder sb) {
        sb.append('"');
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append("\\u");
                        CharsKt.checkRadix(16);
                        String hex = Integer.toString(c, 16);
                        sb.append(StringsKt.padStart(hex, 4, '0'));
                    } else sb.append(c);
            }
        }
        sb.append('"');
    }

    /**
     * Reads and parses every saved look from themes/index.json. Any Exception returns an empty
     * list: a missing file, malformed JSON, or one entry with a missing or mistyped key all
     * discard every entry.
     */
    @SuppressWarnings("unchecked")
    public static List<SavedLook> loadThemes(Context ctx) {
        try {
            File file = new File(new File(ctx.getFilesDir(), "themes"), "index.json");
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8);
            String text;
            try {
                text = TextStreamsKt.readText(reader);
            } catch (Throwable e) {
                CloseableKt.closeFinally(reader, e);
                throw e;
            }
            reader.close();
            // The file must hold a top-level JSON array whose every element is an object.
            JSONArray arr = new JSONArray(text);
            IntRange r = RangesKt.until(0, arr.length());
            ArrayList<SavedLook> out = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(r, 10));
            IntIterator iterator = r.iterator();
            while (iterator.hasNext()) {
                JSONObject item = arr.getJSONObject(iterator.nextInt());
                out.add(parseTheme(item));
            }
            return out;
        }
        catch (Exception ignored) { }
        // An empty list is returned both when nothing was saved and when reading failed, so
        // callers cannot tell the two apart.
        return (List) EmptyList.INSTANCE;
    }


    /**
     * Builds a SavedLook from the keys written by saveThemes. Every field except tintColor is
     * required, and getInt or getDouble throws JSONException when one is missing. The three crop
     * values are read as doubles and narrowed to float.
     */
    public static SavedLook parseTheme(JSONObject o) throws JSONException {
        return new SavedLook(
                o.getString("id"),
                o.getInt("background"),
                o.getInt("color"),
                o.getInt("imageColor"),
                new Crop(
                        (float) o.getDouble("zoom"),
                        (float) o.getDouble("x"),
                        (float) o.getDouble("y")),
                o.getInt("keyOpacity"),
                o.getInt("tintStrength"),
                o.has("tintColor") ? o.getInt("tintColor") : null);
    }

    /**
     * Returns one of two fixed colour sets. On API 31 and above the accent comes from the system
     * accent palette, resolved through the given context; below that a fixed blue is used.
     */
    public static Theme buildThemeColors(Context themed, boolean dark) {
        return dark
                ? new Theme(true, 0xFF1B1C1F, 0xFF3A3C41, 0xFF292B2F, 0xFF56595F, 0xFFE8EAED,
                0xFF9AA0A6, Build.VERSION.SDK_INT >= 31
                ? themed.getColor(android.R.color.system_accent1_200) : 0xFF8AB4F8, 0xFF1B1C1F,
                0xFF4A4D53)
                : new Theme(false, 0xFFE8EAED, 0xFFFFFFFF, 0xFFCDD1D7, 0xFFB9BEC6, 0xFF1F1F1F,
                0xFF5F6368, Build.VERSION.SDK_INT >= 31
                ? themed.getColor(android.R.color.system_accent1_600) : 0xFF1A73E8, 0xFFFFFFFF,
                0xFFFFFFFF);
    }

    /**
     * Derives the keyboard theme from preferences. Background mode 1 uses the solid colour. Mode 2
     * loads a bitmap by its stored stamp and uses the stored image colour only if the bitmap
     * loads. With no such colour the theme's dark flag alone decides the result.
     */
    public static Theme buildThemeColorsFromPrefs(Context themed, AppPrefs prefs) {
        SharedPreferences p = prefs.prefs;
        boolean night = (themed.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // The bitmap is fetched only in image mode; in every other mode it stays null.
        Bitmap cachedBackground =
                prefs.getBackground() == 2 ? BackgroundImages.getBackground(themed,
                        p.getLong("background_stamp", 0)) : null;
        // Stays null when the background is neither a solid colour nor an image that loaded, and
        // then the plain key theme is returned.
        Integer bg = null;
        if (prefs.getBackground() == 1) {
            bg = prefs.getBackgroundColor();
        } else if (cachedBackground != null) {
            bg = prefs.getBackgroundImageColor();
        }
        // Mix the tint into the image colour by the tint strength (percent).
        Integer base;
        if (cachedBackground != null && bg != null) {
            int color = bg;
            int tint = prefs.getTintColor();
            // The strength is clamped to 0–100 only for this mix. For example, strength 25 with a
            // tint red of 255 and an image red of 0 gives (255·25 + 0·75)/100 = 63.
            int strength = RangesKt.coerceIn(prefs.getTintStrength(), 0, 100);
            int keep = 100 - strength;
            // The result is fully opaque; the tint's own alpha is not used here.
            base = Color.rgb((Color.red(tint) * strength + Color.red(color) * keep) / 100,
                    (Color.green(tint) * strength + Color.green(color) * keep) / 100,
                    (Color.blue(tint) * strength + keep * Color.blue(color)) / 100);
        } else {
            base = bg;
        }
        // A background colour decides darkness through BackgroundImages.isDark. Without one, the
        // "theme" preference decides: 2 forces dark, and 0 follows the system night mode.
        boolean dark = base != null ? BackgroundImages.isDark(base)
                : p.getInt("theme", 0) == 2 || p.getInt("theme", 0) == 0 && night;
        Theme keys = buildThemeColors(themed, dark);
        // A solid colour only replaces the background in the copy. An image also sets the blended
        // base, the bitmap, a tint whose alpha is strength·255/100 (40 gives 102), and key
        // opacity·255/100 (80 gives 204). The trailing constants select which copy arguments keep
        // the values of keys.
        return bg == null ? keys : cachedBackground == null ? Theme.copy$default(keys, bg,
                null, 0, 0, null, 16381) : Theme.copy$default(keys, base != null ? base : bg,
                cachedBackground, prefs.getTintColor() & 0xffffff | prefs.getTintStrength() * 255
                / 100 << 24, prefs.getKeyOpacity() * 255 / 100,
                prefs.getBackgroundTransform(), 1021);
    }

    public static TextSegment attachWordSpacing(String word, CharSequence around, boolean system) {
        // Carries the run of spaces after the cursor (up to 64) into the word; a single space
        // is added when there is none.
        if (!system) return new TextSegment(word, 0, false);
        // k counts the leading spaces of around, capped at 64; a null around counts as none.
        int k = 0;
        if (around != null)
            while (k < around.length() && k < 64 && around.charAt(k) == ' ') k++;
        // Only this branch sets the flag to true, marking the single space as added rather than
        // copied from the text.
        if (k == 0) return new TextSegment(word.concat(" "), 0, true);
        // For example, around "   x" gives k = 3, so the word gets three spaces appended and 3 is
        // passed on.
        return new TextSegment(word.concat(StringsKt.repeat(" ", k)), k, false);
    }

    /**
     * Treats counts as 5 rows of counts.length/5 bins each, ignoring any remainder. It moves each
     * source bin's centre onto toBins target bins and adds its count there, so each row's total is
     * kept. For example, with 4 source bins and 2 target bins, centres 0.25, 0.75, 1.25 and 1.75
     * land in bins 0, 0, 1 and 1. toBins must be at least 1.
     */
    public static int[] resampleCounts(int[] counts, int toBins) {
        int from = counts.length / 5;
        int[] out = new int[5 * toBins];
        if (from == 0) return out;
        // The clamp keeps a centre that rounds onto the upper edge inside the last target bin.
        for (int r = 0; r < 5; r++) for (int i = 0;
             i < from; i++) out[r * toBins + RangesKt.coerceIn(
                (int) ((i + 0.5f) / from * toBins), 0, toBins - 1)] += counts[r * from + i];
        return out;
    }

    /**
     * Accepts 1 to 24 characters with no whitespace character anywhere, so an empty string, "a b"
     * or a 25-character word returns false.
     */
    public static boolean isPlainWord(String word) {
        if (word.length() == 0 || word.length() > 24) return false;
        for (int i = 0; i < word.length(); i++)
            if (CharsKt.isWhitespace(word.charAt(i))) return false;

        return true;
    }

    /**
     * Parses comma-separated non-negative integers. The result is null when the count is not a
     * multiple of 5, is above 200, or any part fails to parse; an empty string gives one empty
     * part and so null.
     */
    public static int[] parseColorList(String text) {
        List<String> parts = StringsKt.split(text, new char[]{','}, false, 0);
        if (parts.size() % 5 != 0 || parts.size() > 200) return null;
        int[] out = new int[parts.size()];
        int n = 0;
        for (String part : parts) {
            // No trimming is done, so " 5" does not parse and makes the whole list null.
            Integer value = StringsKt.toIntOrNull(part);
            if (value == null || value < 0) return null;
            out[n++] = value;
        }
        return out;
    }

    /**
     * Extracts the 8-bit channel at bit offset from colors[start] and colors[start + 1] and
     * interpolates between them linearly, rounding half up. start + 1 must be a valid index.
     */
    public static final int interpolateChannel(int[] colors, int start, float progress, int offset) {
        int from = (colors[start] >> offset) & 255;
        int to = (colors[start + 1] >> offset) & 255;
        return (int) (from + (to - from) * progress + 0.5f);
    }

    /**
     * Maps heat to a palette colour. Zero or below gives 0 (fully transparent). For heat 0.3 on
     * the warm palette, position = 0.3·4 = 1.2, so it blends entries 1 and 2 at 0.2; red goes from
     * 251 towards 240, giving 249.
     */
    public static int gradientColor(float heat, boolean dim) {
        if (heat <= 0f) return 0;
        int[] palette = dim ? coolColors : warmColors;
        float position = RangesKt.coerceIn(heat, 0f, 1f) * (palette.length - 1);
        // Capping at length − 2 keeps start + 1 in range; heat 1 gives index 3 with fraction 1,
        // which is exactly the last entry.
        int startIndex = Math.min((int) position, palette.length - 2);
        float fraction = position - startIndex;
        // Alpha rises linearly and reaches 235 at heat 0.25, then stays there; heat 0.1 gives 94.
        int alpha = (int) (235 * Math.min(1f, heat * 4f) + 0.5f);
        int red = interpolateChannel(palette, startIndex, fraction, 16);
        int green = interpolateChannel(palette, startIndex, fraction, 8);
        int blue = interpolateChannel(palette, startIndex, fraction, 0);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Replaces any accessibility delegate already on the view with one built from this text.
     */
    public static void setAccessibilityText(View view, String text) {
        view.setAccessibilityDelegate(new RoleAccessibilityDelegate(text, new WordCaseTransform(28)));
    }

    /**
     * A character key needs type CHAR, a label of exactly one character and a non-empty id;
     * isLetterKey and putPairWeight depend on the label having a first character.
     */
    public static boolean isCharKey(KeyDef d) {
        return d.type == KeyType.CHAR && d.label.length() == 1 && d.id.length() > 0;
    }

    public static final boolean isLetterKey(KeyDef k) {
        return isCharKey(k) && Character.isLetter(k.label.charAt(0));
    }

    /**
     * Stores weight in a nested map keyed by the first label character of from and then of to.
     * Rows are created on demand, and a repeated pair overwrites the earlier weight.
     */
    public static final void putPairWeight(HashMap<Character, Map<Character, Float>> weights,
            KeyDef from, KeyDef to, float weight) {
        // Zero and negative weights are ignored, so they neither create a row nor replace an
        // existing weight.
        if (weight <= 0f) return;
        Character first = from.label.charAt(0);
        Map<Character, Float> row = weights.get(first);
        if (row == null) {
            row = new HashMap<>();
            weights.put(first, row);
        }
        row.put(to.label.charAt(0), weight);
    }

    // Upper tail of the standard normal distribution (erfc approximation).
    public static double normalCdf(double z) {
        // At z = 0, t is 1 and the polynomial sums to about 1, so the result is 0.5.
        double inner = z / Math.sqrt(2.0);
        double t = 1.0 / (Math.abs(inner) * 0.3275911 + 1.0);
        double tail = Math.exp(-inner * inner) * (((((1.061405429 * t + -1.453152027) * t
                + 1.421413741) * t + -0.284496736) * t + 0.254829592) * t);
        // For negative z the complement of the same tail approximation is returned, so the result
        // rises towards 1.
        if (inner >= 0.0) return tail / 2;
        return 1 - tail / 2;
    }

    /**
     * Returns the log of how much more tail probability delta/sigma has than the reference point
     * 0.5/sigma, clamped to 0–2. Once delta reaches 0.5 the weight is 0. For example, with delta 0
     * and sigma 0.5, the ratio is 0.5/0.159 ≈ 3.15 and the log is ≈ 1.15.
     */
    public static float distanceWeight(float t, float q, float sigma) {
        double delta = q + 0.5 - t;
        if (delta >= 0.5) return 0f;
        // Because delta is below 0.5 here, the numerator is at least the denominator for positive
        // sigma, so the log is not negative before clamping.
        double left = normalCdf(delta / sigma) / normalCdf(0.5 / sigma);
        return RangesKt.coerceIn((float) Math.log(left), 0f, 2f);
    }

    /**
     * Replaces the lowercase accented letters in from with the letter at the same index in to;
     * uppercase letters and all other characters pass through. The input string itself is returned
     * when nothing changes.
     */
    public static String removeAccents(String s) {
        StringBuilder sb = null;
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            String from = "áàâäãåéèêëíìîïóòôöõúùûüñç";
            String to = "aaaaaaeeeeiiiiooooouuuunc";
            int k = StringsKt.indexOf(from, c, 0, false);
            char r = k < 0 ? c : to.charAt(k);
            // The builder is created only at the first changed character, and the unchanged prefix
            // is copied into it then.
            if (r != c && sb == null) {
                sb = new StringBuilder(s.length());
                sb.append(s, 0, i);
            }
            if (sb != null) sb.append(r);

        }
        return sb != null ? sb.toString() : s;
    }

    /**
     * Turns per-key tap histograms (5 rows of equal-width bins) into per-key offsets and per-row
     * values, blended with prior. An empty layout label gives LayoutData.EMPTY. A missing summary,
     * or one with total 0, returns prior unchanged.
     */
    public static LayoutData adjustColors(RowLayout row, ToneSummary toneSummary, LayoutData prior) {
        if (row.label.length() == 0) return LayoutData.EMPTY;
        if (toneSummary == null || toneSummary.total == 0) return prior;
        HashMap<String, SizeSpec> sizeMap = new HashMap<>();
        float[] widths = new float[row.rows.size()];
        float[] heights = new float[row.rows.size()];
        int rn = 0;
        for (KeyRow r : row.rows) {
            ArrayList<KeyDef> chars = new ArrayList<>();
            List<KeyDef> col = r.keys;
            for (KeyDef it : col) {
                if (isCharKey(it)) chars.add(it);
            }
            ArrayList<Pair<KeyDef, SizeSpec>> contributions = new ArrayList<>();
            int index = 0;
            int size = chars.size();
            while (index < size) {
                KeyDef key = chars.get(index++);
                int[] toneValue = toneSummary.tones.get(key.id);
                if (toneValue == null) continue;
                // Counts are 5 rows of equal-width bins; find the peak along each axis.
                int bins = toneValue.length / 5;
                // A histogram shorter than 5 values has no full bin and is skipped.
                if (bins == 0) continue;
                double[] cols = new double[bins];
                double[] rows = new double[5];
                int count = 0;
                for (int rowIndex = 0; rowIndex < 5; rowIndex++) for (int c = 0;
                     c < bins; c++) {
                    int value = toneValue[rowIndex * bins + c];
                    // Negative counts are treated as zero so they cannot pull a peak or the
                    // totals.
                    if (value < 0) value = 0;
                    cols[c] += value;
                    rows[rowIndex] += value;
                    count += value;
                }
                // Keys with no taps add nothing and fall through to the prior values in the
                // per-key loop below.
                if (count == 0) continue;
                // The first value is the column-profile peak, the second the row-profile peak, and
                // the third the tap count; each peak is a fraction of the span between −0.5 and
                // 0.5.
                contributions.add(new Pair<>(key,
                        new SizeSpec(peakPosition(cols), peakPosition(rows), count)));
            }
            int total = 0;
            Iterator<Pair<KeyDef, SizeSpec>> iterator = contributions.iterator();

            while (iterator.hasNext()) {
                Pair<KeyDef, SizeSpec> it = iterator.next();
                total += it.getSecond().index;
            }

            // Rows past the end of prior's arrays start from 0; rn tracks the row position in
            // layout order.
            float priorHeight = rn >= 0 && rn < prior.heights.length ? prior.heights[rn] : 0f;
            float priorWidth = rn >= 0 && rn < prior.widths.length ? prior.widths[rn] : 0f;
            // Weight of the new data grows with taps: 60 taps give 0.5 and 180 give 0.75.
            float share = total / (total + 60f);
            float updatedHeight = priorHeight;
            if (total != 0) {
                double sum = 0.0;
                for (Pair<KeyDef, SizeSpec> current : contributions) {
                    SizeSpec spec = current.getSecond();
                    sum += (double) (spec.width * spec.index);
                }
                // Count-weighted mean of each key's first SizeSpec value, blended with the prior
                // heights entry for this row.
                updatedHeight = (float) sum / total * share + (1 - share) * priorHeight;
            }
            float updatedWidth = priorWidth;
            if (total != 0) {
                double sum = 0.0;
                for (Pair<KeyDef, SizeSpec> current : contributions) {
                    SizeSpec spec = current.getSecond();
                    sum += (double) (spec.height * spec.index);
                }
                updatedWidth = (1 - share) * priorWidth + (float) sum / total * share;
            }
            // Widths are clamped to ±0.2 and heights to ±0.25 before storing.
            widths[rn] = RangesKt.coerceIn(updatedWidth, -0.2f, 0.2f);
            heights[rn] = RangesKt.coerceIn(updatedHeight, -0.25f, 0.25f);
            Map<KeyDef, SizeSpec> rowMap = MapUtils.toMap(contributions);
            for (KeyDef key : chars) {
                SizeSpec keyStats = rowMap.get(key);
                SizeSpec best = prior.map.get(key.id);
                // A key needs at least 20 taps to update its own offset; with exactly 20 the new
                // data gets weight 20/80 = 0.25.
                if (keyStats != null && keyStats.index >= 20) {
                    float alpha = keyStats.index / (keyStats.index + 60f);
                    float width = RangesKt.coerceIn((keyStats.width * alpha
                            + (1 - alpha) * (best != null ? best.width : updatedHeight)),
                            -0.25f, 0.25f);
                    float height = RangesKt.coerceIn((keyStats.height * alpha
                            + (1 - alpha) * (best != null ? best.height : updatedWidth)),
                            -0.2f, 0.2f);
                    sizeMap.put(key.id, new SizeSpec(width, height, keyStats.index));
                } else if (best != null) {
                    sizeMap.put(key.id, new SizeSpec(best.width, best.height,
                            keyStats != null ? keyStats.index : 0));
                }
            }
            rn++;

        }
        return new LayoutData(sizeMap, widths, heights);
    }

    /**
     * Finds the peak index and refines it to a fractional position, then maps that to a fraction
     * from the centre. A single value gives 0, and values must not be empty.
     */
    public static float peakPosition(double[] values) {
        int size = values.length;
        if (size == 1) return 0f;
        int bestIndex = 0;
        for (int i = 1;
             i < size; i++) {
            // On equal values the index nearer the middle wins, so a flat profile gives the
            // centre.
            boolean candidateNearer = Math.abs(i - (size - 1) / 2.0) < Math.abs(
                    bestIndex - (size - 1) / 2.0);
            if (values[i] > values[bestIndex]
                    || values[i] == values[bestIndex] && candidateNearer) {
                bestIndex = i;
            }

        }
        double offset;
        if (bestIndex != 0 && bestIndex != size - 1) {
            // Parabolic interpolation around the interior peak.
            double before = values[bestIndex - 1];
            double middle = values[bestIndex];
            double after = values[bestIndex + 1];
            offset = bestIndex;
            double delta = 0.0;
            double curvature = before - 2 * middle + after;
            // The refinement is applied only when the peak bends downward; otherwise delta stays
            // 0. For example, 1, 3, 2 gives curvature −3 and raw (1 − 2)/(−6) ≈ 0.167.
            if (curvature < 0) {
                double raw = (before - after) / (2 * curvature);
                // The shift is clamped to half a bin either way.
                delta = raw < -0.5 ? -0.5 : raw > 0.5 ? 0.5 : raw;
            }

            offset += delta;
        } else {
            // A peak on an edge is averaged with its single inner neighbour, weighted by value;
            // for example, values 4 and 2 at indexes 0 and 1 give 2/6 ≈ 0.33.
            int neighbor = bestIndex != 0 ? size - 2 : 1;
            double center = values[bestIndex];
            double other = values[neighbor];
            offset = (bestIndex * center + neighbor * other) / (center + other);
        }

        // Index i maps to the centre of bin i relative to the middle of the span. For example,
        // with 5 bins, 2 gives 0 and 4 gives 0.4.
        return (float) ((offset + 0.5) / size - 0.5);
    }

    /**
     * Runs adjustColors twice: first on the other mode's summary with an empty prior, then on the
     * chosen mode's summary with that result as prior.
     */
    public static LayoutData blendTaps(RowLayout row,
            MapPair maps, int targetMode) {
        // targetMode 1 takes the second map as the target and the first as the base; any other
        // value swaps them.
        Map<String, ToneSummary> toneMap = targetMode == 1 ? maps.second : maps.first;
        LayoutData baseColors =
                adjustColors(row, (targetMode != 1 ? maps.second : maps.first).get(row.label),
                        LayoutData.EMPTY);
        // With no target summary for this label, the base result is returned as it is.
        return adjustColors(row, toneMap.get(row.label), baseColors);
    }

    /**
     * Marks the node checkable and sets its checked state.
     */
    public static final void setCheckedState(AccessibilityNodeInfo info, boolean checked) {
        info.setCheckable(true);
        info.setChecked(checked);
    }

    /**
     * Chooses a row height in dp from the "height" preference (clamped to 0–2), using smaller
     * values in landscape, and converts it to whole pixels. For example, portrait with preference
     * 1 at density 2.75 gives 54·2.75 = 148.5, truncated to 148.
     */
    public static int keyRowHeight(Context ctx, AppPrefs prefs) {
        boolean landscape =
                ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        SharedPreferences p = prefs.prefs;
        float dp = ((landscape
                ? new float[]{36, 40, 44}
                : new float[]{48, 54, 60}))[RangesKt.coerceIn(p.getInt("height", 1),
                0, 2)];
        float density = ctx.getResources().getDisplayMetrics().density;
        float rowDp = dp * density;
        // With extra keys in landscape, the height shrinks by rows/(rows + 0.8); four rows give a
        // factor of 4/4.8 ≈ 0.83.
        if (landscape && p.getBoolean("extra_keys", false)) {
            int rows = prefs.isNumberRow() ? 5 : 4;
            rowDp = rowDp * rows / (rows + 0.8f);
        }
        return (int) rowDp;
    }

    /**
     * Builds the letters layout from the number-row flag, the current language, whether more than
     * one language is enabled, and whether "hold" is 1. The extra-keys preference adds an extra
     * layout mode on top.
     */
    public static final RowLayout buildLayout(AppPrefs prefs) {
        SharedPreferences p = prefs.prefs;
        boolean hint =
                prefs.isNumberRow();
        RowLayout base =
                LayoutFactory.INSTANCE.buildLetters(hint, TextType.NORMAL, prefs.getLanguage(),
                        prefs.getEnabledLanguages().size() > 1,
                        p.getInt("hold", 0) == 1);
        if (p.getBoolean("extra_keys", false)) {
            base = LayoutFactory.applyLayoutMode(base, SettingsTab.MAIN,
                    false);
        }
        return base;
    }

    /**
     * Configures an offscreen KeyboardView from preferences and lays it out at full screen width.
     * It then draws it scaled to a 540-pixel-wide ARGB bitmap, which the caller receives.
     */
    public static Bitmap renderKeyboardBitmap(Context ctx, AppPrefs prefs) {
        KeyboardView keyboard = new KeyboardView(ctx);
        keyboard.setRowHeight(keyRowHeight(ctx, prefs));
        SharedPreferences p = prefs.prefs;
        keyboard.setHints(p.getInt("key_hints", 1));
        keyboard.setSpaceLogo(prefs.getSpaceLogoStyle());
        keyboard.setLogoPlace(prefs.getLogoTransform());
        keyboard.setKeyFont(prefs.getKeyFont());
        keyboard.setLayout(buildLayout(prefs));
        keyboard.setTheme(buildThemeColorsFromPrefs(ctx, prefs));
        int screen = ctx.getResources().getDisplayMetrics().widthPixels;
        // The width is fixed to the screen width and the height is left unspecified, so the view
        // chooses its own height.
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        keyboard.layout(0, 0, keyboard.getMeasuredWidth(), keyboard.getMeasuredHeight());
        int outW = 540;
        // For a 1080-pixel screen the scale is 0.5, so a 700-pixel-tall keyboard becomes a
        // 350-pixel bitmap.
        float scale = (float) outW / screen;
        // Rounds up and keeps at least one pixel, so a view that measures zero height still gets a
        // valid bitmap.
        int outH = Math.max(1, (int) Math.ceil(keyboard.getMeasuredHeight() * scale));
        Bitmap bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.scale(scale, scale);
        keyboard.draw(c);
        return bmp;
    }

    /**
     * Creates a FixedSizeView with the given pixel size and marks it as not important for
     * accessibility.
     */
    public static FixedSizeView createNonAccessibleView(Context ctx, int widthPx, int heightPx) {
        FixedSizeView v = new FixedSizeView(ctx, widthPx, heightPx);
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return v;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the inferred type is unchecked, so the throwable passes through as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }


}
