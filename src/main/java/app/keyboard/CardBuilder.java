/*
 * Builds the settings screen's views and dialogs, and also looks up entries in a packed text
 * block, depending on what its two untyped fields hold. When activity and theme hold a
 * SettingsActivity and ThemeStyles, the instance methods cast them to create cards, buttons, rows,
 * text fields, password fields and sheets in one visual style. When they hold a String and an
 * int[] of entry start offsets, binarySearch, lookupWord and splitFields read that block. The
 * static helpers take a CardBuilder or view arguments, and mergeImport folds a BackupData into the
 * DictionaryStore under its lock before refreshing the activity and showing a summary sheet. A
 * method called on an instance whose fields hold other types fails with ClassCastException.
 */
package app.keyboard;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrarex.keyboard.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class CardBuilder {
    /**
     * Holds a SettingsActivity for the view builders, the packed String block for the lookup
     * methods, or an ArrayList for clearAll; its runtime type decides which methods this instance
     * can run.
     */
    public Object activity;
    /**
     * Holds a ThemeStyles for styling, an int[] of entry start offsets into the block, or an
     * ArrayList for clearAll, matching whatever activity holds.
     */
    public Object theme;

    public CardBuilder(Object activity, Object theme) {
        this.activity = activity;
        this.theme = theme;
    }

    /**
     * Rounds the preview's crop zoom to a whole percent, for example zoom 1.254 gives 125.4 and
     * then 125, and pushes it into the slider. The shared flag is true only while setValueSilently
     * runs, so code that reads it can tell this update apart from a user drag. sizeLabel shows the
     * zoom percent and opacityLabel shows the preview's key opacity.
     */
    public static void refreshOpacityLabels(KeyboardPreviewView previewView, RangeSlider slider, TextView sizeLabel, TextView opacityLabel, Ref.BooleanRef settingChange) {
        int percent = MathKt.roundToInt(previewView.getCrop().zoom * 100);
        settingChange.element = true;
        RangeSlider.setValueSilently(slider, percent);
        settingChange.element = false;
        String label = percent + "%";
        sizeLabel.setText(label);
        opacityLabel.setText(previewView.getKeyOpacity() + "%");
    }

    /**
     * Makes a 40dp square, decorative badge: the icon is drawn in onSecondaryColor at size 22 over
     * a rounded secondaryAccent background. Importance 2 hides it from accessibility services, so
     * only the surrounding text is read aloud.
     */
    public static ImageView createIcon(CardBuilder cardBuilder, IconType iconType) {
        ThemeStyles themeStyles = (ThemeStyles) cardBuilder.theme;
        int iconColor = themeStyles.onSecondaryColor;
        int secondaryAccent = themeStyles.secondaryAccent;
        cardBuilder.getClass();
        SettingsActivity activity = (SettingsActivity) cardBuilder.activity;
        ImageView imageView = new ImageView(activity);
        ThemeStyles themeStyles2 = (ThemeStyles) cardBuilder.theme;
        imageView.setImageDrawable(themeStyles2.buildIcon(iconType, iconColor, 22));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setBackground(ThemeStyles.createRoundedDrawable(themeStyles2, secondaryAccent, 20, 0, 12));
        imageView.setImportantForAccessibility(2);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(themeStyles2.dpToPx(40), themeStyles2.dpToPx(40)));
        return imageView;
    }

    /**
     * Copies the field's current text into a new char array sized to its length, without building
     * a String; an empty field gives a zero-length array that the caller owns.
     */
    public static char[] getTextChars(EditText editText) {
        char[] cArr = new char[editText.length()];
        editText.getText().getChars(0, editText.length(), cArr, 0);
        return cArr;
    }

    /**
     * Maps the code's ordinal to a user message: 0 for a file that is not an export, 1 for one
     * made by a newer version, 2 for a wrong passphrase. Any other ordinal throws
     * NoWhenBranchMatchedException, so a new BackupErrorCode constant needs a branch here.
     */
    public static String describeImportError(BackupErrorCode code) {
        int ordinal = code.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    return "That passphrase does not open this file. Check it and try again. (If it is right, the file has been damaged.)";
                }
                throw new NoWhenBranchMatchedException();
            }
            return "This file was made by a newer version of Keyboard than this one. Update the app (About) and import it again.";
        }
        return "That is not a file exported from Keyboard.";
    }

    /**
     * Merges the backup into the store in five passes: words, folding language-specific words into
     * shared ones, word pairs, checked entries, then shortcuts. toContacts decides only whether an
     * imported shortcut replaces an existing one with the same trigger. The summary counts are
     * taken from the backup lists themselves, not from what ended up stored.
     */
    public static void mergeImport(CardBuilder activity, BackupData backup, boolean toContacts) {
        DictionaryStore lazyState = ((SettingsActivity) activity.activity).getLazyState();
        // Every map change and the final requestFullSave happen under the store's lock, so other
        // users of the store never see a half-merged state. refreshAll runs after the lock is released.
        synchronized (lazyState) {
            for (WordRow wordRow : backup.words) {
                // Rows with an empty key are skipped and never stored.
                if (wordRow.key.length() != 0) {
                    String joinKey = DictionaryStore.joinKey(wordRow.language, wordRow.key);
                    WordRow word = (WordRow) lazyState.userWords.get(joinKey);
                    HashMap<String, WordRow> hashMap = lazyState.userWords;
                    if (word != null) {
                        // When the word already exists, the imported text is used only if the
                        // imported kind is 2 and the stored kind is not; count, lastUsed and kind
                        // each take the larger value. Example: stored count 3 and lastUsed 100,
                        // imported count 5 and lastUsed 50, give count 5 and lastUsed 100.
                        String text = wordRow.kind == 2 && word.kind != 2 ? wordRow.text : word.text;
                        wordRow = WordRow.copy(word, text, Math.max(word.count, wordRow.count), Math.max(word.lastUsed, wordRow.lastUsed), Math.max(word.kind, wordRow.kind), 3);
                    }
                    // A word that was not there before is stored as the imported row unchanged.
                    hashMap.put(joinKey, wordRow);
                }
            }
            // Language-specific words that also exist without a language are folded into the shared entry.
            Iterable<WordRow> list = lazyState.userWords.values();
            // Matches are collected into a separate list first, because putting into or removing
            // from userWords while iterating its values view would throw
            // ConcurrentModificationException.
            ArrayList wordsToMerge = new ArrayList();
            for (Object element : list) {
                WordRow wordRow2 = (WordRow) element;
                if (!wordRow2.language.equals("") && lazyState.userWords.containsKey(DictionaryStore.joinKey("", wordRow2.key))) {
                    wordsToMerge.add(element);
                }
            }
            Iterator folk = wordsToMerge.iterator();
            while (folk.hasNext()) {
                WordRow wordRow3 = (WordRow) folk.next();
                HashMap<String, WordRow> hashMap2 = lazyState.userWords;
                String joinKey2 = DictionaryStore.joinKey("", wordRow3.key);
                Object value = hashMap2.get(joinKey2);
                // Separates a key that is absent from a key mapped to null, and throws only for
                // the absent case.
                if (value == null && !hashMap2.containsKey(joinKey2)) {
                    throw new NoSuchElementException("Key " + joinKey2 + " is missing in the map.");
                }
                WordRow word2 = (WordRow) value;
                // The shared entry's count becomes the larger of its own and the language-specific
                // row's count.
                lazyState.userWords.put(DictionaryStore.joinKey("", wordRow3.key), WordRow.copy(word2, null, Math.max(word2.count, wordRow3.count), 0L, 0, 55));
                // Removing the language-specific row leaves one shared entry for that key.
                lazyState.userWords.remove(DictionaryStore.joinKey(wordRow3.language, wordRow3.key));
            }
            // Pairs need both words non-empty. They live in a two-level map: the outer key joins
            // language and first word, the inner key is the second word. An inner map is created
            // on first use.
            for (PairRow pair : backup.pairs) {
                if (pair.first.length() != 0 && pair.second.length() != 0) {
                    HashMap hashMap3 = lazyState.nextWords;
                    String joinKey3 = DictionaryStore.joinKey(pair.language, pair.first);
                    Object obj = hashMap3.get(joinKey3);
                    if (obj == null) {
                        obj = new HashMap();
                        hashMap3.put(joinKey3, obj);
                    }
                    HashMap<String, PairRow> second = (HashMap<String, PairRow>) obj;
                    PairRow pairRow = second.get(pair.second);
                    String str = pair.second;
                    if (pairRow != null) {
                        // An existing pair keeps the larger count and the larger lastUsed of the
                        // two rows.
                        pair = PairRow.copy(pairRow, Math.max(pairRow.count, pair.count), Math.max(pairRow.lastUsed, pair.lastUsed), 7);
                    }
                    second.put(str, pair);
                }
            }
            for (EntryRecord entry : backup.entries) {
                // validate returns the checked text of the entry, or null when it is rejected.
                String d = EntryKeyUtil.validate(entry.kind, entry.value);
                // Entries that are not a whole address or number are dropped; the null assignment
                // only discards the loop variable.
                if (d == null) {
                    entry = null;
                } else {
                    String scopedKey = DictionaryStore.scopedKey(entry.kind, d);
                    EntryRecord entryRecord = (EntryRecord) lazyState.usageEntries.get(scopedKey);
                    // A new entry is stored with its checked text, and an existing one keeps
                    // the larger count and lastUsed.
                    lazyState.usageEntries.put(scopedKey, entryRecord == null ? EntryRecord.copy(entry, d, 0, 0L, 13) : EntryRecord.copy(entryRecord, null, Math.max(entryRecord.count, entry.count), Math.max(entryRecord.lastUsed, entry.lastUsed), 3));
                }
            }
            // A shortcut is taken only if its trigger is 1 to 24 characters with no whitespace and
            // its expansion is non-empty.
            Iterator<Shortcut> it = backup.shortcuts.iterator();
            while (it.hasNext()) {
                Shortcut next = it.next();
                boolean hasWhitespace = false;
                if (next.trigger.length() > 0 && next.trigger.length() <= 24) {
                    String str2 = next.trigger;
                    for (int i = 0; i < str2.length(); i++) {
                        if (CharsKt.isWhitespace(str2.charAt(i))) {
                            hasWhitespace = true;
                            break;
                        }
                    }
                    if (!hasWhitespace) {
                        if (next.expansion.length() != 0) {
                            String str3 = next.trigger;
                            Locale US = Locale.US;
                            // Triggers are lowercased with Locale.US so that, for example, "BRB"
                            // and "brb" share one key whatever the device locale is.
                            String lowerCase = str3.toLowerCase(US);
                            // When toContacts is false, an existing abbreviation with the same
                            // lowercased trigger is kept and the imported one is ignored.
                            if (toContacts || !lazyState.abbreviations.containsKey(lowerCase)) {
                                lazyState.abbreviations.put(lowerCase, next);
                            }
                        }
                    }
                }
            }
            // The save request is made while the lock is still held, so it covers the fully merged
            // maps.
            lazyState.requestFullSave(true);
        }
        ((SettingsActivity) activity.activity).refreshAll();
        // Only imported words with an empty language are counted, including any with an empty key
        // that the merge skipped. The ++ check throws if the count wraps past Integer.MAX_VALUE.
        List<WordRow> words = backup.words;
        int wordCount;
        if (words != null && words.isEmpty()) {
            wordCount = 0;
        } else {
            Iterator<WordRow> wordIterator = words.iterator();
            wordCount = 0;
            while (wordIterator.hasNext()) {
                if (wordIterator.next().language.equals("") && ++wordCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        OptionSheet optionSheet = new OptionSheet((SettingsActivity) activity.activity);
        optionSheet.title = "Imported";
        String wordsMany = "word".concat("s");
        String wordsText = KeyboardUtilsKt.formatCount(wordCount, "word", wordsMany);
        // The entry and shortcut totals are the raw list sizes, including rows that validation or
        // the trigger rules dropped.
        String entriesText = KeyboardUtilsKt.formatCount(backup.entries.size(), "email address or phone number", "email addresses and phone numbers");
        int shortcutCount = backup.shortcuts.size();
        String shortcutsMany = "shortcut".concat("s");
        optionSheet.addBodyText("The file held " + wordsText + " of your own, " + entriesText + ", " + KeyboardUtilsKt.formatCount(shortcutCount, "shortcut", shortcutsMany)
                + ", and your typing habits.");
        optionSheet.addBodyText("They have been added to what was here; where a count was in both, the larger one was kept.");
        OptionSheet.addButtonDefaults(optionSheet, "Done", ButtonStyle.FILLED, null, 12);
        optionSheet.show();
    }

    /**
     * True only when value and the touch list have the same length and each touch's key equals the
     * character at that index, ignoring case. For example, "Hi" matches touches "h","I". A touch
     * with a null key never matches, and an empty value matches an empty list.
     */
    public static boolean matchesLetters(String value, ArrayList word) {
        if (word.size() != value.length()) {
            return false;
        }
        for (int index = 0; index < word.size(); index++) {
            KeyTouch keyTouch = (KeyTouch) word.get(index);
            String letter = keyTouch.key;
            String comparison = String.valueOf(value.charAt(index));
            if (!(letter == null ? comparison == null : letter.equalsIgnoreCase(comparison))) {
                return false;
            }
        }
        return true;
    }

    public static SwitchRow createSheet(CardBuilder cardBuilder, String title, String type, int titleType) {
        // Bit value 2 of titleType discards the type argument: titleType 2 or 3 passes null to
        // SwitchRow, and 0 or 1 keeps it.
        if ((titleType & 2) != 0) {
            type = null;
        }
        cardBuilder.getClass();
        return new SwitchRow((SettingsActivity) cardBuilder.activity, (ThemeStyles) cardBuilder.theme, title, type, null);
    }

    /**
     * Stacks a header row over the slider. The label takes weight 1 so that text2 sits at the end.
     * The slider gets negative 14dp start and end margins so it reaches past the parent's
     * horizontal padding.
     */
    public static LinearLayout createRow(CardBuilder cardBuilder, ThemeStyles themeStyles, String text, RangeSlider sheet, TextView text2) {
        LinearLayout linearLayout = new LinearLayout((SettingsActivity) cardBuilder.activity);
        linearLayout.setOrientation(1);
        LinearLayout linearLayout2 = new LinearLayout(linearLayout.getContext());
        linearLayout2.setOrientation(0);
        linearLayout2.addView(themeStyles.createTextView(text, TextStyle.BODY, themeStyles.onSurfaceColor), new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout2.addView(text2);
        linearLayout.addView(linearLayout2);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.setMarginStart(-themeStyles.dpToPx(14));
        rowParams.setMarginEnd(-themeStyles.dpToPx(14));
        linearLayout.addView(sheet, rowParams);
        return linearLayout;
    }

    /**
     * Asks for the passphrase in a sheet that focuses the field. Open hands the field, sheet, this
     * builder and the raw file bytes to ImportExportTask. When title is given, it is shown as the
     * subtitle with " Nothing has been changed." added to it.
     */
    public void promptPassphrase(byte[] data, String title) {
        Pair pair = createPasswordField("Passphrase");
        View view = (View) pair.getFirst();
        EditText text = (EditText) pair.getSecond();
        OptionSheet sheet = new OptionSheet((SettingsActivity) this.activity);
        sheet.title = "Import";
        sheet.addBodyText("Type the passphrase this file was exported with.");
        sheet.addContent(view, 16);
        sheet.focusView = text;
        OptionSheet.addButtonDefaults(sheet, "Cancel", null, null, 14);
        sheet.addButton("Open", ButtonStyle.FILLED, false, new ImportExportTask(text, sheet, this, data, 5));
        sheet.show();
        if (title != null) {
            sheet.setSubtitle(title.concat(" Nothing has been changed."));
        }
    }

    public LinearLayout createCard(IconType type, String title, String raw, NoticeLevel severity, View... messages) {
        Pair pair;
        ThemeStyles themeStyles = (ThemeStyles) this.theme;
        int ordinal = severity.ordinal();
        // Severity ordinal 0, 1 and 2 choose the container colour and content colour pair; any
        // other ordinal throws, so a new NoticeLevel needs a branch here.
        if (ordinal == 0) {
            pair = new Pair(Integer.valueOf(themeStyles.secondaryAccent), Integer.valueOf(themeStyles.onSecondaryColor));
        } else if (ordinal == 1) {
            pair = new Pair(Integer.valueOf(themeStyles.errorContainerColor), Integer.valueOf(themeStyles.onErrorContainerColor));
        } else if (ordinal == 2) {
            pair = new Pair(Integer.valueOf(themeStyles.surfaceColor), Integer.valueOf(themeStyles.onSurfaceColor));
        } else {
            throw new NoWhenBranchMatchedException();
        }
        int intValue = ((Number) pair.getFirst()).intValue();
        int intValue2 = ((Number) pair.getSecond()).intValue();
        LinearLayout linearLayout = new LinearLayout((SettingsActivity) this.activity);
        linearLayout.setOrientation(1);
        linearLayout.setBackground(ThemeStyles.createRoundedDrawable(themeStyles, intValue, 0, 0, 14));
        // Bottom padding drops from 16dp to 8dp when buttons follow, because the button row adds
        // its own 8dp top margin.
        linearLayout.setPaddingRelative(themeStyles.dpToPx(16), themeStyles.dpToPx(16), themeStyles.dpToPx(16), themeStyles.dpToPx(messages.length == 0 ? 16 : 8));
        LinearLayout linearLayout2 = new LinearLayout(linearLayout.getContext());
        linearLayout2.setOrientation(0);
        // The content colour tints the 24dp icon, which stays decorative; createTintedIcon's
        // arguments go to buildIcon as colour, then size.
        ImageView imageView = createTintedIcon(type, intValue2, 24);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(themeStyles.dpToPx(24), themeStyles.dpToPx(24));
        imageParams.setMarginEnd(themeStyles.dpToPx(16));
        linearLayout2.addView(imageView, imageParams);
        LinearLayout linearLayout3 = new LinearLayout(linearLayout2.getContext());
        linearLayout3.setOrientation(1);
        linearLayout3.addView(themeStyles.createTextView(title, TextStyle.HEADING, intValue2));
        if (raw != null) {
            TextView textView = themeStyles.createTextView(raw, TextStyle.SUMMARY, intValue2);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
            textParams.topMargin = themeStyles.dpToPx(2);
            linearLayout3.addView(textView, textParams);
        }
        // Weight 1 with zero width lets the title column fill the space left after the icon and
        // its 16dp end margin.
        linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout.addView(linearLayout2);
        if (messages.length == 0) {
            return linearLayout;
        }
        // The buttons go into a copy of the array, added below the header.
        AdaptiveLinearLayout adaptiveLinearLayout = createButtonRow((View[]) Arrays.copyOf(messages, messages.length));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
        buttonParams.topMargin = themeStyles.dpToPx(8);
        linearLayout.addView(adaptiveLinearLayout, buttonParams);
        return linearLayout;
    }

    /**
     * Shows a spinner sheet that back presses and outside touches cannot dismiss, so the caller
     * must keep the returned sheet and dismiss it when the work ends. Gravity 16 centres the
     * spinner and text vertically.
     */
    public OptionSheet showProgress(String text) {
        SettingsActivity settingsActivity = (SettingsActivity) this.activity;
        OptionSheet sheet = new OptionSheet(settingsActivity);
        sheet.dialog.setCancelable(false);
        LinearLayout linearLayout = new LinearLayout(settingsActivity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        ProgressBar progressBar = new ProgressBar(settingsActivity);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(settingsActivity.getDesign().primaryAccent));
        linearLayout.addView(progressBar, new LinearLayout.LayoutParams(settingsActivity.getDesign().dpToPx(40), settingsActivity.getDesign().dpToPx(40)));
        ThemeStyles design = settingsActivity.getDesign();
        TextView textView = design.createTextView(text, TextStyle.BODY, design.onSurfaceColor);
        textView.setPaddingRelative(settingsActivity.getDesign().dpToPx(20), 0, 0, 0);
        linearLayout.addView(textView);
        sheet.addContent(linearLayout, 0);
        sheet.show();
        return sheet;
    }

    public TextView createButton(String text, ButtonStyle type, IconType icon, Function0 callback) {
        ThemeStyles themeStyles = (ThemeStyles) this.theme;
        int errorColor = themeStyles.errorColor;
        int primaryAccent = themeStyles.primaryAccent;
        TextView textView = themeStyles.createTextView(text, TextStyle.LABEL, themeStyles.onSurfaceColor);
        // Background, text and stroke colours per button style.
        Triple triple;
        // Each style ordinal maps to a (background, text, stroke) triple. Ordinals 2, 3 and 5 have
        // a transparent background, and only ordinal 2 draws a stroke, in accentColor. Any other
        // ordinal throws.
        int ordinal = type.ordinal();
        if (ordinal == 0) {
            triple = new Triple(Integer.valueOf(primaryAccent), Integer.valueOf(themeStyles.onPrimaryColor), 0);
        } else if (ordinal == 1) {
            triple = new Triple(Integer.valueOf(themeStyles.secondaryAccent), Integer.valueOf(themeStyles.onSecondaryColor), 0);
        } else if (ordinal == 2) {
            triple = new Triple(0, Integer.valueOf(primaryAccent), Integer.valueOf(themeStyles.accentColor));
        } else if (ordinal == 3) {
            triple = new Triple(0, Integer.valueOf(primaryAccent), 0);
        } else if (ordinal == 4) {
            triple = new Triple(Integer.valueOf(errorColor), Integer.valueOf(themeStyles.onErrorColor), 0);
        } else if (ordinal == 5) {
            triple = new Triple(0, Integer.valueOf(errorColor), 0);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        int intValue = ((Number) triple.getFirst()).intValue();
        int intValue2 = ((Number) triple.getSecond()).intValue();
        int intValue3 = ((Number) triple.getThird()).intValue();
        textView.setTextColor(intValue2);
        // Gravity 17 and text alignment 4 centre the label; the 48dp minimum height gives a
        // standard touch target.
        textView.setGravity(17);
        textView.setTextAlignment(4);
        textView.setMinHeight(themeStyles.dpToPx(48));
        textView.setMinWidth(themeStyles.dpToPx(64));
        boolean isFlat = type == ButtonStyle.TEXT || type == ButtonStyle.DANGER_TEXT;
        // TEXT and DANGER_TEXT buttons use 12dp side padding, the others 24dp. An icon takes 6dp
        // off the start side only, so a filled button with an icon gets 18dp at the start and 24dp
        // at the end.
        int horizontalPadding = isFlat ? 12 : 24;
        if (icon != null) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(themeStyles.buildIcon(icon, intValue2, 18), null, null, null);
            textView.setCompoundDrawablePadding(themeStyles.dpToPx(8));
        }
        // The ripple uses the text colour passed through withAlpha with 36, so it matches the
        // label.
        ColorStateList rippleColor = ColorStateList.valueOf(ThemeStyles.withAlpha(intValue2, 36));
        GradientDrawable roundedShape = ThemeStyles.createRoundedDrawable(themeStyles, intValue, 24, intValue3, 8);
        InsetDrawable body = new InsetDrawable(roundedShape, 0, themeStyles.dpToPx(4), 0, themeStyles.dpToPx(4));
        // The mask is the same rounded shape, filled opaque white (-1) and inset the same 4dp top
        // and bottom, so the ripple stays inside the visible button body.
        GradientDrawable maskShape = ThemeStyles.createRoundedDrawable(themeStyles, -1, 24, 0, 12);
        InsetDrawable mask = new InsetDrawable(maskShape, 0, themeStyles.dpToPx(4), 0, themeStyles.dpToPx(4));
        RippleDrawable ripple = new RippleDrawable(rippleColor, body, mask);
        textView.setBackground(ripple);
        textView.setPaddingRelative(themeStyles.dpToPx(icon != null ? horizontalPadding - 6 : horizontalPadding), themeStyles.dpToPx(10), themeStyles.dpToPx(horizontalPadding), themeStyles.dpToPx(10));
        textView.setClickable(true);
        textView.setFocusable(true);
        // The click listener runs callback; KeyboardUtils.setAccessibilityText then gives the view
        // the Button class name for accessibility services.
        textView.setOnClickListener(new ActionClickListener2(callback, 0));
        KeyboardUtils.setAccessibilityText(textView, "android.widget.Button");
        return textView;
    }

    public AdaptiveLinearLayout createButtonRow(View... controls) {
        // Each control keeps its wrap_content size; the layout is built with an 8dp value taken
        // from the theme.
        AdaptiveLinearLayout layout = new AdaptiveLinearLayout((SettingsActivity) this.activity, false, ((ThemeStyles) this.theme).dpToPx(8));
        for (View view : controls) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            layout.addView(view, params);
        }
        return layout;
    }

    /**
     * Only valid when both fields hold ArrayLists; it empties them in place.
     */
    public void clearAll() {
        ((ArrayList) this.activity).clear();
        ((ArrayList) this.theme).clear();
    }

    /**
     * Each child fills the column's width and wraps its height, in the given order.
     */
    public LinearLayout createColumn(View... children) {
        LinearLayout linearLayout = new LinearLayout((SettingsActivity) this.activity);
        linearLayout.setOrientation(1);
        for (View view : children) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            linearLayout.addView(view, params);
        }
        return linearLayout;
    }

    /**
     * Makes a themed single field with the given Android input type and hint, 52dp minimum height
     * and 16dp by 12dp padding.
     */
    public EditText createTextField(int inputType, String hint) {
        EditText editText = new EditText((SettingsActivity) this.activity);
        editText.setHint(hint);
        editText.setInputType(inputType);
        ThemeStyles themeStyles = (ThemeStyles) this.theme;
        themeStyles.styleText(editText, TextStyle.BODY, themeStyles.onSurfaceColor);
        editText.setHintTextColor(themeStyles.iconColor);
        editText.setMinHeight(themeStyles.dpToPx(52));
        editText.setPaddingRelative(themeStyles.dpToPx(16), themeStyles.dpToPx(12), themeStyles.dpToPx(16), themeStyles.dpToPx(12));
        // StateListDrawable uses the first state that matches, so the focused shape must be added
        // before the empty state set, which matches every state.
        StateListDrawable selector = new StateListDrawable();
        int[] focused = {android.R.attr.state_focused};
        selector.addState(focused, themeStyles.makeRoundedShape(2.0f, 0, themeStyles.iconPaddingDp, themeStyles.primaryAccent));
        int[] empty = new int[0];
        GradientDrawable idleShape = ThemeStyles.createRoundedDrawable(themeStyles, 0, themeStyles.iconPaddingDp, themeStyles.hintColor, 8);
        selector.addState(empty, idleShape);
        editText.setBackground(selector);
        return editText;
    }

    // Returns the space-separated words of the given '|'-separated field on the entry's line.
    public List splitFields(int id, int counter) {
        // The field text starts after the first tab at or after the entry's start offset
        // theme[id], and the line ends at the next newline or at the end of the block.
        int i = StringsKt.indexOf((String) this.activity, '\t', ((int[]) this.theme)[id], false) + 1;
        int i2 = StringsKt.indexOf((String) this.activity, '\n', i, false);
        if (i2 < 0) {
            i2 = ((String) this.activity).length();
        }
        int start = 0;
        while (true) {
            // Skips counter '|' separators first. For the line "cat\ta b|c d", counter 0 gives
            // ["a","b"] and counter 1 gives ["c","d"]. If the line has fewer bars, or the next bar
            // is on a later line, the result is an empty list.
            if (start >= counter) {
                int end = StringsKt.indexOf((String) this.activity, '|', i, false);
                // A bar past the line end belongs to another entry, so the field then ends at the
                // newline.
                if (end >= 0 && end <= i2) {
                    i2 = end;
                }
                if (i2 <= i) {
                    return EmptyList.INSTANCE;
                }
                String substring = ((String) this.activity).substring(i, i2);
                // Splitting on single spaces keeps empty strings where spaces repeat.
                return StringsKt.split(substring, new char[]{' '}, false, 0);
            }
            i = StringsKt.indexOf((String) this.activity, '|', i, false) + 1;
            if (i == 0 || i > i2) {
                return EmptyList.INSTANCE;
            }
            start++;
        }
    }

    public int lookupWord(String key) {
        // binarySearch gives the first entry not less than key. A match needs that entry to start
        // with key and be followed at once by a tab, so "cat" finds "cat\t" but not "cats\t".
        // Returns the entry's index, or -1.
        int index = binarySearch(key);
        if (index < ((int[]) this.theme).length) {
            int start = ((int[]) this.theme)[index];
            String content = (String) this.activity;
            if (content.startsWith(key, start)) {
                // getOrNull returns null when key runs to the end of the block.
                Character next = StringsKt.getOrNull((String) this.activity, key.length() + start);
                if (next != null && next.charValue() == '\t') {
                    return index;
                }
            }
        }
        return -1;
    }

    public LinearLayout createClippedCard(View... children) {
        LinearLayout column = createColumn((View[]) Arrays.copyOf(children, children.length));
        ThemeStyles themeStyles = (ThemeStyles) this.theme;
        column.setBackground(ThemeStyles.createRoundedDrawable(themeStyles, themeStyles.surfaceColor, 0, 0, 14));
        // Clipping to the outline keeps the children's drawing inside the rounded card background.
        column.setClipToOutline(true);
        return column;
    }

    public TextView createHeading(String text) {
        ThemeStyles themeStyles = (ThemeStyles) this.theme;
        TextView textView = themeStyles.createTextView(text, TextStyle.LABEL, themeStyles.primaryAccent);
        textView.setPaddingRelative(themeStyles.dpToPx(16), themeStyles.dpToPx(20), themeStyles.dpToPx(16), themeStyles.dpToPx(8));
        // The heading call is made only on API 28 and later.
        if (Build.VERSION.SDK_INT >= 28) {
            DecoderViews.setHeading(textView);
        }
        return textView;
    }

    public ImageView createIconButton(IconType type, String label, int opacity, Function0 callback) {
        ImageView imageView = new ImageView((SettingsActivity) this.activity);
        ThemeStyles themeStyles = (ThemeStyles) this.theme;
        // The third argument is handed to both createIcon and createRipple; createPasswordField
        // passes the theme's iconColor.
        imageView.setImageDrawable(ThemeStyles.createIcon(themeStyles, type, opacity, 4));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        RippleDrawable rippleMask = ThemeStyles.createRipple(themeStyles, null, -1, opacity, 1);
        // A 22dp ripple radius roughly fills the 48dp square touch target set below.
        rippleMask.setRadius(themeStyles.dpToPx(22));
        imageView.setBackground(rippleMask);
        imageView.setContentDescription(label);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setOnClickListener(new ActionClickListener2(callback, 1));
        KeyboardUtils.setAccessibilityText(imageView, "android.widget.Button");
        imageView.setLayoutParams(new LinearLayout.LayoutParams(themeStyles.dpToPx(48), themeStyles.dpToPx(48)));
        return imageView;
    }

    public ImageView createTintedIcon(IconType type, int corner, int color) {
        ImageView imageView = new ImageView((SettingsActivity) this.activity);
        imageView.setImageDrawable(((ThemeStyles) this.theme).buildIcon(type, corner, color));
        // Importance 2 hides the icon from accessibility services; the row or card around it
        // carries the text.
        imageView.setImportantForAccessibility(2);
        return imageView;
    }

    public SwitchRow createChevronRow(String viewIndex, String key, IconType view, Function0 text) {
        SettingsActivity activity = (SettingsActivity) this.activity;
        ThemeStyles activeRef = (ThemeStyles) this.theme;
        // The leading icon is optional, and the trailing chevron is always added in iconColor at
        // size 20.
        IconDrawable itemAction = view != null ? ThemeStyles.createIcon(activeRef, view, 0, 6) : null;
        SwitchRow container = new SwitchRow(activity, activeRef, viewIndex, key, itemAction);
        int iconColor = activeRef.iconColor;
        container.setAccessory(createTintedIcon(IconType.CHEVRON, iconColor, 20));
        container.setAction(text);
        return container;
    }

    // Binary search over sorted, tab-terminated entries whose start offsets are held in theme.
    public int binarySearch(String key) {
        // Lower-bound search over the half-open range [index, i), comparing key to each entry char
        // by char in UTF-16 code order, so entries must be sorted that way. A tab before key ends
        // means the entry is a strict prefix and sorts lower. A full match means the entry is
        // equal or longer, so the search moves left. Every entry must end with a tab, or reading
        // would run past the block's end. Returns the offset array's length when every entry is
        // smaller.
        int index = 0;
        int i = ((int[]) this.theme).length;
        while (index < i) {
            // The unsigned shift halves the sum without going negative if index + i overflows int.
            int k = (index + i) >>> 1;
            int iter = ((int[]) this.theme)[k];
            int n = 0;
            for (; n < key.length(); n++) {
                char b = key.charAt(n);
                String block = (String) this.activity;
                int _ofs = iter++;
                int r = block.charAt(_ofs);
                if (r == 0x9) {
                    index = k + 1;
                    break;
                }
                if (r != b) {
                    if (r < b) {
                        index = k + 1;
                    } else {
                        i = k;
                    }
                    break;
                }
            }
            if (n == key.length()) {
                i = k;
            }
        }
        return index;
    }

    public TextView createSummary(String text) {
        ThemeStyles themeStyles = (ThemeStyles) this.theme;
        TextView textView = themeStyles.createTextView(text, TextStyle.SUMMARY, themeStyles.iconColor);
        textView.setPaddingRelative(themeStyles.dpToPx(16), themeStyles.dpToPx(10), themeStyles.dpToPx(16), themeStyles.dpToPx(2));
        return textView;
    }

    public void showNothingImported(String lines) {
        OptionSheet optionSheet = new OptionSheet((SettingsActivity) this.activity);
        optionSheet.title = "Nothing was imported";
        optionSheet.addBodyText(lines);
        optionSheet.addBodyText("Your data is unchanged.");
        OptionSheet.addButtonDefaults(optionSheet, "OK", ButtonStyle.FILLED, null, 12);
        optionSheet.show();
    }

    public Pair createPasswordField(String title) {
        SettingsActivity activity = (SettingsActivity) this.activity;
        // Input type 129 is text class with the password variation. The typeface is reset to
        // DEFAULT because a password input type switches the field to monospace.
        EditText editText = activity.getKit().createTextField(129, title);
        editText.setTypeface(Typeface.DEFAULT);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The toggle task is created before the button exists, so it gets this holder, which is
        // filled with the button right after; the task can then reach the button when it runs.
        Ref.ObjectRef ref = new Ref.ObjectRef();
        CardBuilder cardBuilder = activity.getKit();
        int iconColor = activity.getDesign().iconColor;
        BackgroundTask toggleAction = new BackgroundTask(editText, ref, this, 5);
        View view = cardBuilder.createIconButton(IconType.EYE, "Show password", iconColor, toggleAction);
        ref.element = view;
        view.setAccessibilityDelegate(new RoleAccessibilityDelegate("android.widget.ToggleButton", new ActionHandler(4, editText)));
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.addView(editText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView toggle = (ImageView) ref.element;
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(activity.getDesign().dpToPx(48), activity.getDesign().dpToPx(48));
        toggleParams.setMarginStart(activity.getDesign().dpToPx(4));
        linearLayout.addView(toggle, toggleParams);
        // The pair holds the row for display and the field itself, so promptPassphrase can add the
        // row to a sheet and focus the field.
        return new Pair(linearLayout, editText);
    }

    /**
     * Leaves both fields null, so every instance method that reads them throws until they are set.
     */
    public CardBuilder() {}
}
