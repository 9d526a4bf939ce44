/*
 * Wraps a single value whose meaning depends on which methods are called. current and navigateTo
 * treat it as a list of CountedItem that forms a back stack of settings sections, while
 * openPictureEditor and setBackgroundColor cast it to SettingsActivity, so calling a method meant
 * for the other kind throws ClassCastException. Three static helpers work on gesture paths:
 * pathLength sums segment lengths, resamplePath uses that sum to spread 32 points evenly along a
 * path, and nearestKeys maps a point to one or two letters.
 */
package app.keyboard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.pelrarex.keyboard.SettingsActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one value whose use depends on the constructor: a stack of visited settings sections,
 * or the settings activity for the picture and colour actions. Also holds gesture path helpers.
 */
public final class ThemeHistory {
	public final Object value;

	public ThemeHistory(Object obj) {
		this.value = obj;
	}

	public ThemeHistory(String after) {
		Intrinsics.checkNotNullParameter(after, "after");
		this.value = after;
	}

	public ThemeHistory(List list) {
		List list2;
		// An empty list becomes a one-entry stack holding HOME, and the list is copied, so the
		// stack starts non-empty and later changes never reach the caller's list.
		if (list.isEmpty()) {
			list2 = CollectionsKt.listOf(new CountedItem(SettingsSection.HOME));
		} else {
			list2 = list;
		}
		this.value = new ArrayList(list2);
	}

	/** The key nearest the point, followed by the second nearest when that one is within 1.2 too. */
	public static String nearestKeys(float x, float y, float[] keyXs, float[] keyYs) {
		// keyXs must be non-empty with at most 27 entries, and keyYs at least as long: index i
		// picks the i-th character of the alphabet string, and with no keys bestIndex stays -1, so
		// charAt throws.
		int length = keyXs.length;
		float bestDist = Float.MAX_VALUE;
		float secondDist = Float.MAX_VALUE;
		int bestIndex = -1;
		int secondIndex = -1;
		for (int i = 0; i < length; i++) {
			float d = (float) Math.hypot(keyXs[i] - x, keyYs[i] - y);
			// A new best pushes the old best into second place, so one pass finds both the nearest
			// key and the runner-up; on a tie the earlier key stays best.
			if (d < bestDist) {
				secondIndex = bestIndex;
				secondDist = bestDist;
				bestIndex = i;
				bestDist = d;
			} else if (d < secondDist) {
				secondIndex = i;
				secondDist = d;
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("abcdefghijklmnopqrstuvwxyz\u00f1".charAt(bestIndex));
		// The runner-up is added only when its own distance is below 1.2, in the coordinates'
		// units; distances 0.3 and 1.0 give two letters, while 0.3 and 1.5 give one.
		if (secondIndex >= 0 && secondDist < 1.2f) {
			sb.append("abcdefghijklmnopqrstuvwxyz\u00f1".charAt(secondIndex));
		}
		String sb2 = sb.toString();
		Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
		return sb2;
	}

	public static float pathLength(float[] xs, float[] ys, int count) {
		// Sums straight-line distances between consecutive points among the first count; a count
		// of 0 or 1 gives 0.
		float f = 0.0f;
		for (int i2 = 1; i2 < count; i2++) {
			f += (float) Math.hypot(xs[i2] - xs[i2 - 1], ys[i2] - ys[i2 - 1]);
		}
		return f;
	}

	/** Resamples the path into 32 evenly spaced points, padding with the last point. */
	public static void resamplePath(float[] xs, float[] ys, int count, float[] outXs, float[] outYs) {
		// There are 31 gaps between 32 points: a path 31 units long gives a step of 1, so samples
		// land at distances 0, 1, ..., 30 and the final slot takes the last point.
		float step = pathLength(xs, ys, count) / 31;
		outXs[0] = xs[0];
		outYs[0] = ys[0];
		int segment = 0;
		// remaining is the distance still to travel before the next sample; consumed is how far
		// along the current segment the last sample sits.
		float remaining = step;
		float consumed = 0.0f;
		int out = 1;
		while (out < 31 && segment < count - 1) {
			int next = segment + 1;
			float length = (float) Math.hypot(xs[next] - xs[segment], ys[next] - ys[segment]);
			float left = length - consumed;
			// If the rest of this segment reaches the next sample, the sample is placed by
			// interpolating at consumed/length; zero-length segments always go to the else branch,
			// which avoids dividing by zero.
			if (left >= remaining && length > 0.0f) {
				consumed += remaining;
				float t = consumed / length;
				outXs[out] = xs[segment] + ((xs[next] - xs[segment]) * t);
				outYs[out] = ys[segment] + ((ys[next] - ys[segment]) * t);
				out++;
				remaining = step;
			} else {
				// Otherwise the shortfall carries into the next segment, which is walked from its
				// start.
				remaining -= left;
				consumed = 0.0f;
				segment = next;
			}
		}
		// Rounding can end the walk before 31 samples, and a count of 1 gives a zero step with no
		// segments, so the remaining slots, always including the last, are filled with the final
		// input point; outXs and outYs need room for 32.
		while (out < 32) {
			outXs[out] = xs[count - 1];
			outYs[out] = ys[count - 1];
			out++;
		}
	}

	public CountedItem current() {
		return (CountedItem) CollectionUtils.last((ArrayList) this.value);
	}

	public void openPictureEditor() {
		SettingsActivity activity = (SettingsActivity) this.value;
		AppPrefs settings = activity.getPrefs();
		CardBuilder cardFactory = new CardBuilder(activity, settings);
		ThemeStyles design = activity.getDesign();
		int text = design.iconColor;
		// A readable picture must be found for the background_stamp preference; when none is
		// returned, a toast shows and no sheet opens.
		Bitmap background = BackgroundImages.getBackground(activity, settings.prefs.getLong("background_stamp", 0L));
		if (background == null) {
			activity.showToast("That picture could not be read", null, null);
			return;
		}
		KeyboardPreviewView preview = new KeyboardPreviewView(activity, settings, background);
		preview.setContentDescription("The keyboard over your picture. Drag to move the picture, pinch to zoom it.");
		TextView zoomValue = design.createTextView("", TextStyle.LABEL, text);
		// Zoom runs 100 to 500 in steps of 1 from 100 with its default marker hidden; key opacity
		// runs 0 to 100 from 70 but starts at the stored value.
		RangeSlider zoomSlider = new RangeSlider(activity, design, new SliderRange(100, 500, 1, 100), "Zoom");
		zoomSlider.setShowDefault(false);
		zoomSlider.setSpoken(new WordCaseTransform(23));
		TextView opacityValue = design.createTextView("", TextStyle.LABEL, text);
		RangeSlider opacitySlider = new RangeSlider(activity, design, new SliderRange(0, 100, 1, 70), "Key opacity");
		opacitySlider.setSpoken(new WordCaseTransform(24));
		opacitySlider.setValue(settings.getKeyOpacity(), false);
		// The same busy object goes to the label refresh and to every handler below, so the
		// preview, both sliders and Reset all share it.
		Ref.BooleanRef busy = new Ref.BooleanRef();
		CardBuilder.refreshOpacityLabels(preview, zoomSlider, zoomValue, opacityValue, busy);
		preview.setOnChange(new ShortcutHandler(preview, busy, zoomSlider, zoomValue, opacityValue, 0));
		ShortcutHandler zoomMove = new ShortcutHandler(preview, zoomSlider, zoomValue, opacityValue, busy);
		zoomSlider.setOnChange(zoomMove);
		opacitySlider.setOnChange(new ShortcutHandler(preview, busy, zoomSlider, zoomValue, opacityValue, 2));
		OptionSheet builder = new OptionSheet(activity);
		builder.title = "Place the picture";
		builder.addContent(preview, 0);
		builder.addContent(design.createTextView("Drag the picture to move it. Pinch to zoom.", TextStyle.SUMMARY, text), 0);
		builder.addContent(CardBuilder.createRow(cardFactory, design, "Zoom", zoomSlider, zoomValue), 16);
		builder.addContent(CardBuilder.createRow(cardFactory, design, "Key opacity", opacitySlider, opacityValue), 4);
		SettingsBinder onClick = new SettingsBinder(preview, opacitySlider, busy, zoomSlider, zoomValue, opacityValue);
		// Reset, Cancel and Save are added in that order; Save uses MultiTask variant 14 with the
		// preview and the card factory.
		builder.addButton("Reset", ButtonStyle.TEXT, false, onClick);
		OptionSheet.addButtonDefaults(builder, "Cancel", null, null, 14);
		MultiTask multiTask = new MultiTask(preview, cardFactory, 14);
		OptionSheet.addButtonDefaults(builder, "Save", ButtonStyle.FILLED, multiTask, 4);
		builder.show();
	}

	/** Goes to the section, dropping everything after it if it is already on the stack. */
	public boolean navigateTo(SettingsSection section) {
		ArrayList list = (ArrayList) this.value;
		// Returns false only when the section is already on top, in which case nothing changes.
		if (current().key == section) {
			return false;
		}
		int pos = 0;
		Iterator it = list.iterator();
		while (true) {
			if (!it.hasNext()) {
				pos = -1;
				break;
			}
			Object next = it.next();
			if (((CountedItem) next).key == section) {
				break;
			}
			pos++;
		}
		// When the section is found further down, everything above it is dropped, so [HOME, A, B]
		// with A becomes [HOME, A]; when it is not found, it is pushed, so [HOME, A] with C
		// becomes [HOME, A, C].
		if (pos >= 0) {
			while (list.size() > pos + 1) {
				list.remove(list.size() - 1);
			}
			return true;
		}
		list.add(new CountedItem(section));
		return true;
	}

	public void setBackgroundColor(int color) {
		SettingsActivity activity = (SettingsActivity) this.value;
		SharedPreferences prefs = activity.getPrefs().prefs;
		// The colour is stored together with background 1, which the appearance page reads as the
		// Color option, before clearBackground is called with the activity.
		prefs.edit().putInt("background_color", color).putInt("background", 1).apply();
		BackgroundImages.clearBackground(activity);
	}
}
