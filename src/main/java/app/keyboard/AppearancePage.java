/*
 * Builds the appearance settings screen once in createView, then brings it in line with the stored
 * preferences each time refreshState runs. createView creates the theme choice grid, the colour
 * and picture cards, the saved-looks container and the key and logo cards, and keeps the parts
 * that change in fields. refreshState reads those fields back, so it must run only after
 * createView; otherwise its checks throw UninitializedPropertyAccessException. Taps go to
 * AppearanceAction, MultiTask, OptionClickListener and the per-look listeners, each picked by a
 * variant number, and the preferences they change appear on the next refreshState. The stored
 * background value decides which cards are visible and which theme option is marked.
 */
package app.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarex.keyboard.SettingsActivity;

import kotlin.UninitializedPropertyAccessException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import util.collections.ArrayUtils;
import util.collections.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Settings page for the keyboard's theme, background, saved looks and space-bar logo. */
public final class AppearancePage extends PreviewPanel {

	/**
	 * Palettes for the Light and Dark theme options, built once in the constructor and handed to
	 * those options' MultiTask actions.
	 */
	public final Theme lightPalette;
	public final Theme darkPalette;
	/**
	 * Views created in createView and kept so refreshState can update summaries, swatches and
	 * visibility; they stay null until createView has run.
	 */
	public FixedSizeView colorDot;
	public SwitchRow colorRow;
	public LinearLayout colorGroup;
	public FixedSizeView tintDot;
	public SwitchRow tintRow;
	public SegmentedControl tintChoice;
	public LinearLayout logoGroup;
	public TextView pictureHeader;
	public LinearLayout pictureGroup;
	/**
	 * Holds the saved-looks grid, hint text and save button; refreshState empties and refills it
	 * only when lastSaved changes.
	 */
	public LinearLayout saved;
	/**
	 * The five theme ChoiceRows in the order System, Light, Dark, Color, Picture; a row's position
	 * here is the index refreshState compares with the chosen theme.
	 */
	public final ArrayList themeOptions = new ArrayList();

	/**
	 * The saved looks and whether a background is set, joined into one string as last shown,
	 * so the saved list is only rebuilt when it changes.
	 */
	public String lastSaved = "";

	public AppearancePage(SettingsActivity activity) {
		super(activity, SettingsSection.APPEARANCE);
		lightPalette = KeyboardUtils.buildThemeColors(activity, false);
		darkPalette = KeyboardUtils.buildThemeColors(activity, true);
	}

	/** The zero label, or the amount's size followed by the label for its sign. */
	public static final String signedLabel(int amount, String negativeLabel, String positiveLabel, String zeroLabel) {
		if (amount == 0) {
			return zeroLabel;
		}
		// For -3 with labels "left" and "right" this gives "3 left", and for 5 it gives "5 right".
		// Negating Integer.MIN_VALUE overflows back to itself, so that one value keeps its minus
		// sign.
		if (amount < 0) {
			return -amount + " " + negativeLabel;
		}
		return amount + " " + positiveLabel;
	}

	@Override
	public final View createView() {
		ThemeStyles theming = theme;

		// The swatch is a fixed 28 dp square hidden from accessibility; refreshState later paints
		// it with the background colour.
		colorDot = KeyboardUtils.createNonAccessibleView(activity, theming.dpToPx(28), theming.dpToPx(28));
		SwitchRow colorRow = CardBuilder.createSheet(rowFactory, "Color", "", 4);
		colorRow.setAccessory(colorDot);
		// Variant 8 handles taps on the colour row; variants 9, 10 and 11 below serve the tint
		// row, the tint choice and the picture row.
		colorRow.setAction(new AppearanceAction(8, this));
		this.colorRow = colorRow;
		LinearLayout colorGroup = rowFactory.createClippedCard(colorRow);
		this.colorGroup = colorGroup;

		tintDot = KeyboardUtils.createNonAccessibleView(activity, theming.dpToPx(28), theming.dpToPx(28));
		SwitchRow tintRow = CardBuilder.createSheet(rowFactory, "Custom tint", "", 4);
		tintRow.setAccessory(tintDot);
		tintRow.setAction(new AppearanceAction(9, this));
		this.tintRow = tintRow;
		LanguageSpec spec = SettingCatalog.tintColor;
		// Index 0 means the picture's own tint and index 1 a custom one; refreshState selects 1
		// exactly when the tint_color preference exists.
		SegmentedControl segmentedControl = new SegmentedControl(activity, theming, ArrayUtils.asList2(new String[]{"Picture's own", "Custom"}), spec.wordsFile);
		segmentedControl.setOnSelect(new AppearanceAction(10, this));
		this.tintChoice = segmentedControl;

		this.pictureHeader = rowFactory.createHeading("Picture");
		String pictureWords = SettingCatalog.placePicture.wordsFile;
		String bigramsFile = SettingCatalog.placePicture.bigramsFile;
		AppearanceAction appearanceAction = new AppearanceAction(11, this);
		SwitchRow pictureButton = rowFactory.createChevronRow(pictureWords, bigramsFile, IconType.IMAGE, appearanceAction);
		registerView(pictureButton, SettingCatalog.placePicture);
		// Key opacity runs 0 to 100 in steps of 1 with default 70, and tint strength has the same
		// range with default 40; each slider gets its own pair of WordCaseTransform variants.
		LinearLayout opacityRow = SettingRows.sliderRow(this, SettingCatalog.keyOpacity, new SliderRange(0, 100, 1, 70), new WordCaseTransform(1), new WordCaseTransform(2)).container;
		LinearLayout tintStrengthRow = SettingRows.sliderRow(this, SettingCatalog.tintStrength, new SliderRange(0, 100, 1, 40), new WordCaseTransform(3), new WordCaseTransform(4)).container;
		// The tint panel stacks the tint setting's title and summary above the segmented control,
		// which is full width with a 12 dp top gap.
		LinearLayout tintPanel = new LinearLayout(activity);
		tintPanel.setOrientation(1);
		tintPanel.setPaddingRelative(theming.dpToPx(16), theming.dpToPx(12), theming.dpToPx(16), theming.dpToPx(8));
		tintPanel.addView(theming.createTextView(spec.wordsFile, TextStyle.BODY, theming.onSurfaceColor));
		TextView textView = theming.createTextView(spec.bigramsFile, TextStyle.SUMMARY, theming.iconColor);
		textView.setPadding(0, theming.dpToPx(2), 0, 0);
		tintPanel.addView(textView);
		SegmentedControl segmentedControl2 = this.tintChoice;
		if (segmentedControl2 == null) {
			throw new UninitializedPropertyAccessException("tintChoice");
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.topMargin = theming.dpToPx(12);
		tintPanel.addView(segmentedControl2, params);
		registerView(tintPanel, spec);
		SwitchRow switchRow = this.tintRow;
		if (switchRow == null) {
			throw new UninitializedPropertyAccessException("tintRow");
		}
		// The picture card holds, in order, the place-picture row, the two sliders, the tint panel
		// and the custom tint row, which refreshState hides when no custom tint is stored.
		this.pictureGroup = rowFactory.createClippedCard(pictureButton, opacityRow, tintStrengthRow, tintPanel, switchRow);

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(1);
		this.saved = linearLayout;
		// Logo size runs 50 to 200 in steps of 5 from 100; the horizontal and vertical offsets run
		// -100 to 100 in steps of 5 from 0.
		LinearLayout createClippedCard = rowFactory.createClippedCard(SettingRows.sliderRow(this, SettingCatalog.logoSize, new SliderRange(50, 200, 5, 100), new WordCaseTransform(5), new WordCaseTransform(6)).container, SettingRows.sliderRow(this, SettingCatalog.logoX, new SliderRange(-100, 100, 5, 0), new WordCaseTransform(7), new WordCaseTransform(8)).container, SettingRows.sliderRow(this, SettingCatalog.logoY, new SliderRange(-100, 100, 5, 0), new WordCaseTransform(9), new WordCaseTransform(10)).container);
		this.logoGroup = createClippedCard;
		TextView header = rowFactory.createHeading("Theme");
		// Order matters: the positions 0 to 4 given to OptionClickListener and the index chosen in
		// refreshState both assume System, Light, Dark, Color, Picture.
		themeOptions.add(new ChoiceRow(activity, theming, "System", new AppearanceAction(1, this)));
		themeOptions.add(new ChoiceRow(activity, theming, "Light", new MultiTask(this, lightPalette, 0)));
		themeOptions.add(new ChoiceRow(activity, theming, "Dark", new MultiTask(this, darkPalette, 0)));
		themeOptions.add(new ChoiceRow(activity, theming, "Color", new AppearanceAction(2, this)));
		themeOptions.add(new ChoiceRow(activity, theming, "Picture", new AppearanceAction(3, this)));
		int position = 0;
		Iterator iterator = themeOptions.iterator();
		while (iterator.hasNext()) {
			ChoiceRow choice = (ChoiceRow) iterator.next();
			choice.setOnClickListener(new OptionClickListener(position, this));
			position++;
		}
		// The grid's cells are as wide as the widest option label
		Iterator iterator2 = themeOptions.iterator();
		if (!iterator2.hasNext()) {
			throw new NoSuchElementException();
		}
		TextView firstLabel = ((ChoiceRow) iterator2.next()).label;
		int widest = (int) firstLabel.getPaint().measureText(firstLabel.getText().toString());
		while (iterator2.hasNext()) {
			ChoiceRow row = (ChoiceRow) iterator2.next();
			int width = (int) row.label.getPaint().measureText(row.label.getText().toString());
			if (widest < width) {
				widest = width;
			}
		}
		// The widest label gets 4 dp of slack, and cells never drop below 56 dp, so short labels
		// still get a usable tap target.
		ColumnGridLayout columnGridLayout = new ColumnGridLayout(activity, Math.max(theming.dpToPx(56), widest + theming.dpToPx(4)), theming.dpToPx(8), 3);
		columnGridLayout.setPadding(0, 0, 0, 0);
		Iterator<ChoiceRow> it = themeOptions.iterator();
		Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
		while (it.hasNext()) {
			ChoiceRow next = it.next();
			Intrinsics.checkNotNullExpressionValue(next, "next(...)");
			columnGridLayout.addView(next);
		}
		columnGridLayout.setContentDescription("Theme");
		// Reporting the grid as a RadioGroup lets accessibility services announce the five options
		// as one exclusive set.
		KeyboardUtils.setAccessibilityText(columnGridLayout, "android.widget.RadioGroup");
		registerView(columnGridLayout, SettingCatalog.theme);
		FixedSizeView spacer = makeSpacer(8);
		LinearLayout linearLayout2 = this.colorGroup;
		if (linearLayout2 == null) {
			throw new UninitializedPropertyAccessException("colorGroup");
		}
		TextView textView2 = this.pictureHeader;
		if (textView2 == null) {
			throw new UninitializedPropertyAccessException("pictureHeader");
		}
		LinearLayout linearLayout3 = this.pictureGroup;
		if (linearLayout3 == null) {
			throw new UninitializedPropertyAccessException("pictureGroup");
		}
		TextView header2 = rowFactory.createHeading(SettingCatalog.savedThemes.wordsFile);
		LinearLayout linearLayout4 = this.saved;
		if (linearLayout4 == null) {
			throw new UninitializedPropertyAccessException("saved");
		}
		registerView(linearLayout4, SettingCatalog.savedThemes);
		TextView header3 = rowFactory.createHeading("Keys");
		// The font row always starts at index 0; the logo style row starts at 1 when the
		// space_logo boolean is true or missing, and at 0 when it is false.
		LinearLayout linearLayout5 = rowFactory.createClippedCard(SettingRows.choiceRow(this, SettingCatalog.keyFont, 0, ArrayUtils.asList2(new String[]{"Standard", "TLDR Marker"})), SettingRows.choiceRow(this, SettingCatalog.spaceLogoStyle, prefStore.prefs.getBoolean("space_logo", true) ? 1 : 0, ArrayUtils.asList2(new String[]{"None", "Still", "Animated"})));
		FixedSizeView spacer2 = makeSpacer(8);
		LinearLayout linearLayout6 = this.logoGroup;
		if (linearLayout6 == null) {
			throw new UninitializedPropertyAccessException("logoGroup");
		}
		// Everything goes into one scrolling column in this order, ending with a summary about the
		// key font and the logo.
		return buildLayout(wrapInScroll(header, columnGridLayout, spacer, linearLayout2, textView2, linearLayout3, header2, linearLayout4, header3, linearLayout5, spacer2, linearLayout6, rowFactory.createSummary("TLDR Marker is the hand-drawn alphabet from TLDR. The animated logo redraws the keys about 12 times a second while the keyboard is open. The logo stays inside the space bar however big it is made or far it is moved.")));
	}

	@Override
	public final void refreshState() {
		super.refreshState();
		AppPrefs state = prefStore;
		int background = state.getBackground();
		SharedPreferences sharedPreferences = state.prefs;
		// Background 1 marks the Color option (index 3) and background 2 the Picture option (index
		// 4); otherwise the stored theme is clamped to 0..2, so a stored 7 marks Dark and a
		// negative value marks System.
		int themeIndex = background != 1 ? background != 2 ? RangesKt.coerceIn(sharedPreferences.getInt("theme", 0), 0, 2) : 4 : 3;
		int position = 0;
		Iterator iterator = themeOptions.iterator();
		while (iterator.hasNext()) {
			int i = position + 1;
			ChoiceRow choice = (ChoiceRow) iterator.next();
			choice.setChosen(position == themeIndex);
			choice.radio.invalidate();
			position = i;
		}
		LinearLayout linearLayout = colorGroup;
		if (linearLayout == null) {
			throw new UninitializedPropertyAccessException("colorGroup");
		}
		// Visibility 0 is View.VISIBLE and 8 is View.GONE, so the colour card takes no space
		// unless background is 1.
		linearLayout.setVisibility(state.getBackground() == 1 ? 0 : 8);
		SwitchRow switchRow = colorRow;
		if (switchRow == null) {
			throw new UninitializedPropertyAccessException("colorRow");
		}
		// Masking off the alpha byte leaves six hex digits: 0xFF3366CC shows as #3366CC.
		switchRow.setSummary(String.format("#%06X", state.getBackgroundColor() & 0xFFFFFF));
		FixedSizeView fixedSizeView = colorDot;
		if (fixedSizeView == null) {
			throw new UninitializedPropertyAccessException("colorDot");
		}
		ThemeStyles theming = theme;
		fixedSizeView.setBackground(ThemeStyles.createRoundedDrawable(theming, state.getBackgroundColor(), 14, theming.accentColor, 8));
		LinearLayout linearLayout2 = logoGroup;
		if (linearLayout2 == null) {
			throw new UninitializedPropertyAccessException("logoGroup");
		}
		// The logo size and offset sliders show only while the space logo style is not 0.
		linearLayout2.setVisibility(state.getSpaceLogoStyle() != 0 ? 0 : 8);
		boolean showPicture = state.getBackground() == 2;
		TextView textView = pictureHeader;
		if (textView == null) {
			throw new UninitializedPropertyAccessException("pictureHeader");
		}
		textView.setVisibility(showPicture ? 0 : 8);
		LinearLayout group = pictureGroup;
		if (group == null) {
			throw new UninitializedPropertyAccessException("pictureGroup");
		}
		group.setVisibility(showPicture ? 0 : 8);
		// A custom tint counts as set when the tint_color key is present, whatever its value, so
		// the Custom choice and the tint row follow that key alone.
		boolean hasTintColor = sharedPreferences.contains("tint_color");
		SegmentedControl control = tintChoice;
		if (control == null) {
			throw new UninitializedPropertyAccessException("tintChoice");
		}
		control.selectIndex(hasTintColor ? 1 : 0);
		SwitchRow row = tintRow;
		if (row == null) {
			throw new UninitializedPropertyAccessException("tintRow");
		}
		row.setVisibility(hasTintColor ? 0 : 8);
		SwitchRow row2 = tintRow;
		if (row2 == null) {
			throw new UninitializedPropertyAccessException("tintRow");
		}
		row2.setSummary(String.format("#%06X", state.getTintColor() & 0xFFFFFF));
		FixedSizeView fixedSizeView2 = tintDot;
		if (fixedSizeView2 == null) {
			throw new UninitializedPropertyAccessException("tintDot");
		}
		fixedSizeView2.setBackground(ThemeStyles.createRoundedDrawable(theming, state.getTintColor(), 14, theming.accentColor, 8));
		Context activityContext = activity;
		List savedLooks = KeyboardUtils.loadThemes(activityContext);
		// The background flag is part of the key because it alone changes the hint text and
		// whether the save button appears, even when the list of looks is unchanged.
		String saved = CollectionUtils.joinToString(savedLooks, ",", new WordCaseTransform(0), 30) + "/" + (state.getBackground() != 0);
		if (!Intrinsics.areEqual(saved, lastSaved)) {
			lastSaved = saved;
			ViewGroup viewGroup = this.saved;
			if (viewGroup == null) {
				throw new UninitializedPropertyAccessException("saved");
			}
			// Rebuilding starts from an empty container so no cards or buttons from the previous
			// state stay behind.
			viewGroup.removeAllViews();
			boolean hasBackground = state.getBackground() != 0;
			if (!savedLooks.isEmpty()) {
				ViewGroup viewGroup2 = this.saved;
				if (viewGroup2 == null) {
					throw new UninitializedPropertyAccessException("saved");
				}
				// Two columns of 132 dp cells with 12 dp spacing; each cell is a frame holding the
				// thumbnail with a delete button over it.
				ViewGroup grid = new ColumnGridLayout(activityContext, theming.dpToPx(132), theming.dpToPx(12), 2);
				int index = 0;
				Iterator it = savedLooks.iterator();
				while (it.hasNext()) {
					// index counts from 1, so the first look is announced as "Saved look 1".
					index++;
					SavedLook look = (SavedLook) it.next();
					String kindLabel = look.kind == 2 ? "a picture" : "the color ".concat(String.format("#%06X", look.color & 0xFFFFFF));
					ImageView cell = new ImageView(activityContext);
					String id = look.id;
					File filesDir = activityContext.getFilesDir();
					File directory = new File(new File(filesDir, "themes"), id);
					// The thumbnail is read from themes/<id>/thumb.jpg under the app's files
					// directory; BitmapFactory.decodeFile returns null when that file is missing
					// or unreadable, which leaves an empty image that still has its 56 dp minimum
					// height and its click handler.
					cell.setImageBitmap(BitmapFactory.decodeFile(new File(directory, "thumb.jpg").getPath()));
					cell.setAdjustViewBounds(true);
					cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
					cell.setBackground(ThemeStyles.createRoundedDrawable(theming, theming.keyPressedColor, 12, 0, 12));
					cell.setForeground(ThemeStyles.createRipple(theming, null, 12, 0, 5));
					// Clipping to the outline trims the picture to the rounded background's
					// corners.
					cell.setClipToOutline(true);
					cell.setMinimumHeight(theming.dpToPx(56));
					int wallpaper = theming.onSurfaceColor;
					cell.setContentDescription("Saved look " + index + ", " + kindLabel + ". Tap to use it.");
					cell.setClickable(true);
					cell.setFocusable(true);
					KeyboardUtils.setAccessibilityText(cell, "android.widget.Button");
					// Tapping the thumbnail hands this look to ActionClickListener variant 0, and
					// the trash button hands it to ThemeAction variant 0.
					cell.setOnClickListener(new ActionClickListener(this, look, 0));
					ImageView button = rowFactory.createIconButton(IconType.TRASH, "Delete saved look " + index, wallpaper, new ThemeAction(this, look, 0));
					// The trash button's background is a rounded shape in the text colour at alpha
					// 230, inset by 6 dp, under a ripple limited to an 18 dp radius.
					GradientDrawable circle = ThemeStyles.createRoundedDrawable(theming, ThemeStyles.withAlpha(theming.surfaceColor, 230), 18, 0, 12);
					InsetDrawable inset = new InsetDrawable(circle, theming.dpToPx(6));
					RippleDrawable ripple = ThemeStyles.createRipple(theming, null, -1, 0, 5);
					ripple.setRadius(theming.dpToPx(18));
					Drawable[] layers = {inset, ripple};
					button.setBackground(new LayerDrawable(layers));
					button.setImageDrawable(theming.buildIcon(IconType.TRASH, wallpaper, 20));
					ViewGroup card = new FrameLayout(activityContext);
					card.addView(cell, new FrameLayout.LayoutParams(-1, -2));
					// The delete button is a 48 dp square pinned to the card's top end corner
					// (Gravity.TOP | Gravity.END).
					card.addView(button, new FrameLayout.LayoutParams(theming.dpToPx(48), theming.dpToPx(48), 8388661));
					grid.addView(card);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.bottomMargin = theming.dpToPx(8);
				viewGroup2.addView(grid, params);
			}
			String tail = null;
			// At most one hint is chosen, and none when a background is set and 1 to 23 looks
			// exist; for example, with no background and 3 looks the second message shows and no
			// save button follows.
			if (!hasBackground && savedLooks.isEmpty()) {
				tail = "Choose a color or a picture, set it up the way you like, and you can keep it here to come back to.";
			} else if (!hasBackground) {
				tail = "Choose a color or a picture to save another.";
			} else if (savedLooks.size() >= 24) {
				tail = "24 looks are saved, which is the most there can be. Delete one to save another.";
			} else if (savedLooks.isEmpty()) {
				tail = "Keep this look, with its position, key opacity and tint, to come back to.";
			}
			if (tail != null) {
				ViewGroup viewGroup3 = this.saved;
				if (viewGroup3 == null) {
					throw new UninitializedPropertyAccessException("saved");
				}
				TextView textView2 = theming.createTextView(tail, TextStyle.SUMMARY, theming.iconColor);
				textView2.setPaddingRelative(theming.dpToPx(16), 0, theming.dpToPx(16), theming.dpToPx(8));
				viewGroup3.addView(textView2);
			}
			// The save button, which runs AppearanceAction variant 4, appears only when a
			// background is set and there is room under the 24-look cap; it is placed at the start
			// edge (Gravity.START).
			if (hasBackground && savedLooks.size() < 24) {
				ViewGroup viewGroup4 = this.saved;
				if (viewGroup4 == null) {
					throw new UninitializedPropertyAccessException("saved");
				}
				ViewGroup row3 = new FrameLayout(activityContext);
				row3.setPaddingRelative(theming.dpToPx(8), 0, theming.dpToPx(8), 0);
				AppearanceAction appearanceAction = new AppearanceAction(4, this);
				row3.addView(rowFactory.createButton("Save this look", ButtonStyle.TONAL, IconType.PLUS, appearanceAction), new FrameLayout.LayoutParams(-2, -2, 8388611));
				viewGroup4.addView(row3);
			}
		}
	}
}
