/*
 * Draws and drives an on-screen keyboard: a suggestion or status strip with an optional tools row
 * above it, rows of keys, key previews, long-press popups and glide trails. Touches arrive in
 * onTouchEvent and are tracked per pointer as TouchState records in pointers. Each touch ends in
 * releasePointer for keys or performAction for strip items, and both call the listener, which is
 * always cast to KeyboardService, to edit text through its InputConnection and to update its
 * suggestion, learning and shift state. updateKeyRows sets keyWidth, positions the rows and may
 * build a touch-adjusted hit tester, while getToolbarItems caches the strip regions until a resize
 * or invalidateLayoutCache clears them; drawing, hit testing and accessibility all read this
 * shared layout. Long-press and repeat timers, which cancelPendingActions removes, and the
 * animated logo tick, which onDetachedFromWindow removes, run on a main-looper handler.
 */
package app.keyboard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.icu.text.BreakIterator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputConnection;

import com.pelrarex.keyboard.KeyboardService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import util.collections.ArrayUtils;
import util.collections.CollectionUtils;

public final class KeyboardView extends View {
    /**
     * Passed with the layout to KeyboardUtils.blendTaps; while it is non-null, updateKeyRows may
     * build a touch-adjusted hit tester from it.
     */
    public MapPair touch;
    /**
     * Touch-adjusted hit tester that keyAt prefers; updateKeyRows leaves it null unless some
     * boundary in it lies at least 0.5 px from the plain layout.
     */
    public KeyHitTester cachedLayout;
    /**
     * Non-null while emoji search is shown, including when it holds an empty string;
     * getToolbarItems then lays out the close button and result chips instead of suggestions, and
     * onDraw draws the query field.
     */
    public String emojiQuery;
    /**
     * Width of one layout column in pixels, set by updateKeyRows. Glide coordinates, the glide
     * start distance and delete-slide steps are all measured in it.
     */
    public float keyWidth;
    public KeyboardListener listener;
    /**
     * When set, recordTapHeat casts it to TapRecorder to reach the service and the view it reports
     * for.
     */
    public Computed taps;
    public boolean toolsOpen;
    /**
     * Uptime at which the animated logo started; frame indices count from here, and 0 means no
     * animated frame has been drawn yet.
     */
    public long logoStartTime;
    /**
     * True while a logoTicker post is pending, so drawKey never queues a second tick before the
     * first has run.
     */
    public boolean logoAnimating;
    /**
     * Color filter for the tinted part of the animated logo; it is rebuilt only when tintColor no
     * longer equals the theme text color.
     */
    public ColorMatrixColorFilter tintFilter;
    public int tintColor;
    public int keyFont;
    /**
     * Enables glide typing; a touch starts a trail only when this is set, the layout is alphabetic
     * and the touched key is a letter.
     */
    public boolean glide;
    /**
     * Runnable currently posted for a long press, either from scheduleLongPress or for a strip
     * word press; it is kept so the handler can remove it before another is posted.
     */
    public Runnable pendingLongPress;
    public boolean micVisible;
    /**
     * Set to 0 on every delete press, just before longPressRunnable is posted.
     */
    public int repeatCount;
    public boolean clipVisible;
    public boolean listening;
    /**
     * Action being auto-repeated: set when a repeatable action key goes down, and cleared whenever
     * repeatRunnable is removed.
     */
    public KeyAction pendingRepeatKey;
    public String voiceMessage;
    /**
     * Reset to 0 each time an action key starts repeating.
     */
    public int repeatIndex;
    /**
     * Shift state: 0 is off, 1 is announced as "Shift, on" and any other value as "Caps lock, on";
     * any positive value uppercases letter labels in displayLabel.
     */
    public int shift;
    /**
     * Strip and tools-row regions built by getToolbarItems; null means they must be rebuilt, which
     * a resize, setToolsOpen and invalidateLayoutCache force.
     */
    public ArrayList toolbarCache;
    /**
     * When set, the enter key takes a long press, shows a corner mark when hints are on, and is
     * reported by isEnterKeyAt.
     */
    public boolean enterHolds;
    /**
     * Modifier states for ctrl, alt and fn: 0 off, 1 on (drawn with an outline and announced as
     * on), 2 locked (drawn with an accent fill and announced as locked).
     */
    public int ctrl;
    public int alt;
    public int fn;
    public StripStatus status;
    public Theme theme;
    public boolean showStrip;
    /**
     * Height of one key row in pixels. The constructor sets 54 dp, so at density 2.75 it is 148 px
     * after the int cast.
     */
    public int rowHeight;
    public boolean haptics;
    public boolean previews;
    /**
     * Corner-hint mode for letter keys: 0 draws no hint, 1 draws only the key's own hint, and any
     * other value falls back to the first alternate when the key has no hint.
     */
    public int hints;
    /**
     * Space-bar logo mode: 0 draws no logo, 2 tries the animated clip first, and any other
     * non-zero value draws the two static bitmaps.
     */
    public int spaceLogo;
    public LogoPlace logoPlace;
    /**
     * Milliseconds before a key long press fires. Strip word presses wait twice this value, but
     * never less than 700 ms.
     */
    public long longPressDelay;
    public String spaceLabel;
    public ImeAction enterIcon;
    public RowLayout layout;
    /**
     * Current strip suggestions; their index fields (paste, put back, rewrite, emoji, wide,
     * primary, raw) decide how each slot is laid out, drawn and acted on.
     */
    public Suggestions suggestions;
    /**
     * Emoji search results, read by index as a List of strings in performAction, getToolbarItems
     * and onDraw.
     */
    public Object suggestionWords;
    /**
     * Accessibility provider for the virtual strip items and keys. Hover handling and the setters
     * that change spoken labels feed it.
     */
    public final KeyboardAccessibilityProvider accessibilityHelper;
    public final float density;
    /**
     * Fixed sizes in pixels, computed once from density in the constructor.
     */
    public final float gap;
    public final float bottomPadding;
    public final float sideInset;
    public final float pressInset;
    public final float labelInset;
    public final float cornerRadius;
    public final float toolbarRowHeight;
    public final float popupHeight;
    public final Paint keyPaint;
    public final Paint shadowPaint;
    public final Paint strokePaint;
    public final TextPaint labelPaint;
    public final Typeface mediumTypeface;
    public final Lazy markerLookup;
    public final RectF rect;
    public final Paint logoPaint;
    public final RectF logoRect;
    public final Lazy logoKeysLookup;
    public final Lazy logoWordLookup;
    public final Lazy logoClipLookup;
    public final DeferredRunnable logoTicker;
    public final Path path;
    /**
     * Live touches keyed by pointer id. A TouchState stays here from its down event until its up
     * event, a cancel or clearPressedKeys.
     */
    public final SparseArray<TouchState> pointers;
    /**
     * Handler on the main looper, so long-press, repeat and logo runnables run on the same thread
     * as touch handling and drawing.
     */
    public final Handler handler;
    /**
     * Posted 400 ms after a delete press. It is removed on release, when a delete slide starts,
     * when the finger leaves the key, and by cancelPendingActions.
     */
    public final KeyRepeatTask longPressRunnable;
    /**
     * Posted 400 ms after a repeatable action key goes down, and removed on release, when the
     * finger leaves the key, or by cancelPendingActions.
     */
    public final KeyRepeatTask repeatRunnable;

    /**
     * Returns the one provider built in the constructor, so hover state kept in it lasts for the
     * view's whole life.
     */
    @Override
    public KeyboardAccessibilityProvider getAccessibilityNodeProvider() {
        return this.accessibilityHelper;
    }

    /**
     * Sets defaults, then converts the fixed dp sizes to pixels. The paints, path and rects made
     * here are shared scratch objects that the drawing methods reconfigure before each use.
     */
    public KeyboardView(Context context) {
        super(context);
        // The starting theme is built from saved preferences and can be replaced later through
        // setTheme.
        this.theme = KeyboardUtils.buildThemeColorsFromPrefs(context, new AppPrefs(context));
        this.showStrip = true;
        // Multiplying by density converts dp to pixels: 54 dp at density 3 gives 162 px.
        this.rowHeight = (int) (54.0F * context.getResources().getDisplayMetrics().density);
        this.haptics = true;
        this.previews = true;
        this.hints = 1;
        this.spaceLogo = 1;
        this.logoPlace = LogoPlace.DEFAULT;
        this.longPressDelay = 300L;
        this.spaceLabel = "";
        this.enterIcon = ImeAction.RETURN;
        this.layout = LayoutFactory.createLetterLayout(false, null, false, 28);
        this.suggestions = Suggestions.DEFAULT;
        this.suggestionWords = EmptyList.INSTANCE;

        this.accessibilityHelper = new KeyboardAccessibilityProvider(this);
        // Value 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, which keeps the view and its provider's
        // virtual items visible to accessibility services.
        this.setImportantForAccessibility(1);

        this.density = this.getResources().getDisplayMetrics().density;
        // With density 3 these give a gap of 9 px, bottom padding of 15, a press inset of 7.5, a
        // label inset of 13.5, a corner radius of 21, a tools row of 126 and a popup height of
        // 156.
        this.gap = 3 * this.density;
        this.bottomPadding = 5 * this.density;
        this.sideInset = this.gap;
        this.pressInset = 2.5F * this.density;
        this.labelInset = 4.5F * this.density;
        this.cornerRadius = 7 * this.density;
        this.toolbarRowHeight = 42 * this.density;
        this.popupHeight = 52 * this.density;

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so shapes and text are drawn with smooth edges.
        keyPaint = new Paint(1);
        shadowPaint = new Paint(1);
        // Stroke paint for icons, outlines, arrows and glide trails. Callers that change its width
        // or cap set them back afterwards, since every later draw shares it.
        Paint strokePaint = new Paint(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(this.density * 1.8F);
        this.strokePaint = strokePaint;
        TextPaint labelPaint = new TextPaint(1);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint = labelPaint;
        // Medium-weight sans typeface used by drawLabel and the status strip unless the marker
        // font applies.
        mediumTypeface = Typeface.create("sans-serif-medium", 0);

        // The marker font and the logo images load lazily on first access, so a keyboard that
        // never shows them never reads them.
        markerLookup = LazyKt.lazy(new ResourceLoader(context, 0));

        rect = new RectF();
        // Flag 3 adds bitmap filtering to anti-aliasing, which smooths the logo bitmaps when they
        // are scaled into logoRect.
        logoPaint = new Paint(3);
        logoRect = new RectF();
        logoKeysLookup = LazyKt.lazy(new LogoLoader(this, 0));
        logoWordLookup = LazyKt.lazy(new LogoLoader(this, 1));
        logoClipLookup = LazyKt.lazy(new ResourceLoader(context, 1));
        // Posted by drawKey at each animated-logo frame boundary.
        logoTicker = new DeferredRunnable(0, this);

        path = new Path();
        pointers = new SparseArray<>();
        handler = new Handler(Looper.getMainLooper());
        // Both runnables are KeyRepeatTask instances that differ only by the mode argument: 1 for
        // the delete-key long press and 0 for action-key repeat.
        longPressRunnable = new KeyRepeatTask(this, 1);
        repeatRunnable = new KeyRepeatTask(this, 0);
    }

    /**
     * Height above the first key row: the strip plus the tools row. At density 3 with the strip
     * shown and tools open this is 132 + 132 = 264 px; with tools closed it is 132, and with the
     * strip hidden it is 0.
     */
    private final float getHeadHeight() {
        return this.getToolsHeight() + this.getStripHeight();
    }

    private final LogoAsset getLogoClip() {
        return (LogoAsset) this.logoClipLookup.getValue();
    }

    private final Bitmap getLogoKeys() {
        return (Bitmap) this.logoKeysLookup.getValue();
    }

    private final Bitmap getLogoWord() {
        return (Bitmap) this.logoWordLookup.getValue();
    }

    private final Typeface getMarker() {
        return (Typeface) this.markerLookup.getValue();
    }

    /**
     * The strip is 44 dp tall whenever it is shown.
     */
    private final float getStripHeight() {
        if (this.showStrip) {
            return this.density * 44.0F;
        }
        return 0.0F;
    }

    /**
     * The tools row needs both the strip shown and toolsOpen set, so hiding the strip also removes
     * the tools row even while toolsOpen stays true.
     */
    private final float getToolsHeight() {
        if (this.showStrip) {
            if (this.toolsOpen) {
                return this.density * 44.0F;
            }
        }
        return 0.0F;
    }

    /**
     * Uses the marker font only when keyFont is 1 and that font loaded; otherwise it returns the
     * default typeface.
     */
    public static Typeface resolveKeyTypeface(KeyboardView view) {
        Typeface result = Typeface.DEFAULT;

        if (view.keyFont == 1) {
            Typeface parsed = view.getMarker();
            if (parsed != null) {
                return parsed;
            }
        }

        return result;
    }

    /**
     * Two regions match when their kind and index are equal; bounds are not compared, so a region
     * from a rebuilt list still matches the one a touch recorded earlier. A null on either side
     * never matches.
     */
    public static boolean isSameTouch(HitRegion first, HitRegion second) {
        if ((first != null) && (second != null)) {
            if (first.kind == second.kind) {
                if (first.index == second.index) {
                    return true;
                }
            }
        }

        return false;
    }

    /** Runs the action of a tapped strip or toolbar item. */
    public final void performAction(HitRegion region) {
        // region.kind selects the item: 0 strip suggestion, 1 settings, 2 clipboard, 3 microphone,
        // 4 emoji search result, 5 close search, 6 tools toggle, 7 status text and 8 status
        // action. These are the same kinds getToolbarItems creates and accessibilityItems labels.
        // Every case needs a listener, and with none the tap does nothing.
        int kind = region.kind;
        int index = region.index;
        // Holds the text that a put-back tap will restore.
        String revert = null;
        switch (kind) {
            // Suggestion tap. The slot is tested in this order: paste, put back, rewrite, the
            // normal word path, the replacing or wide path, and finally an emoji with no word
            // before the cursor. Without an input connection or a word at the index, nothing
            // happens.
            case 0: {
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    KeyboardService service = (KeyboardService) lis;
                    TextBuffer composition = service.deleteHistory;
                    InputConnection connection = service.getCurrentInputConnection();
                    if (connection == null) {
                        break;
                    }
                    // getOrNull gives null for an index past the end, so a stale region whose
                    // index is beyond a shrunken words list does nothing.
                    String text = (String) CollectionUtils.getOrNull(service.suggestions.words, index);
                    if (text == null) {
                        break;
                    }
                    Suggestions current = service.suggestions;
                    // Paste slot: pastes the clipboard text, or the suggestion text itself when
                    // there is no clipboard text.
                    if (index == current.pasteIndex) {
                        String paste = service.clipboardText;
                        service.paste(paste != null ? paste : text);
                        return;
                    }
                    // Put-back slot: the buffered text is restored only when its pending flag is
                    // set and it is not blank. The buffer is cleared before the commit, so a
                    // second tap finds nothing to restore.
                    if (index == current.putBackIndex) {
                        StringBuilder pending = (StringBuilder) composition.buffer;
                        if (composition.pending && !StringsKt.isBlank(pending)) {
                            revert = pending.toString();
                        }
                        if (revert == null) {
                            break;
                        }
                        composition.clear();
                        service.finishComposing();
                        connection.commitText(revert, 1);
                        service.refreshSuggestions();
                        return;
                    }
                    // Rewrite slot: replaces the whole word around the cursor, that is span.before
                    // characters before it and span.after after it, plus any further characters
                    // attachWordSpacing asks to remove.
                    if (index == current.rewriteIndex) {
                        WordSpan span = service.currentWordSpan(connection);
                        if (span == null) {
                            break;
                        }
                        int afterLength = span.after;
                        // Reads 64 characters past the end of the word so attachWordSpacing can
                        // see what follows. The subSequence skips the rest of the word, clamped to
                        // what the editor returned: with after 3 and 20 characters returned, it
                        // keeps characters 3 to 20.
                        CharSequence textAfterCursor = connection.getTextAfterCursor(afterLength + 64, 0);
                        CharSequence after;
                        if (textAfterCursor != null) {
                            after = textAfterCursor.subSequence(Math.min(afterLength, textAfterCursor.length()),
                                    textAfterCursor.length());
                        } else {
                            after = null;
                        }
                        // Spacing is applied only when auto-space is on and the word is followed
                        // by nothing or by a space; a null read from the editor turns it off.
                        TextSegment segment = KeyboardUtils.attachWordSpacing(text, after,
                                service.autoSpace && after != null
                                && (after.length() == 0 || after.charAt(0) == ' '));
                        int beforeLen = segment.deleteAfter;
                        boolean continuesTyping = segment.spaceAdded;
                        String finalText = segment.text;
                        // The batch edit groups the delete and the commit into one editor change.
                        connection.beginBatchEdit();
                        connection.deleteSurroundingText(span.before, afterLength + beforeLen);
                        connection.commitText(finalText, 1);
                        connection.endBatchEdit();
                        // A space added here is remembered in autoSpaceText. afterPick is true
                        // when spacing was added or when text after the cursor was consumed.
                        // Unlike the other pick paths, this one resets shiftState to 0 from any
                        // value.
                        service.autoSpaceText = continuesTyping ? new ThemeHistory(finalText) : null;
                        service.lastCorrection = null;
                        service.lastPick = null;
                        service.pendingBigram = null;
                        service.lastRevert = null;
                        service.rewriteState = null;
                        service.afterPick = !continuesTyping && beforeLen <= 0 ? false : true;
                        service.lastSpaceTime = 0L;
                        service.shiftState = 0;
                        service.shiftTouched = false;
                        service.updateShift(connection);
                        service.refreshSuggestions();
                        return;
                    }
                    int emojiIndex = current.emojiIndex;
                    int maxTail = 64;
                    // Takes the word path unless the tapped slot is an emoji, either its own slot
                    // or because all suggestions are emoji, and no word is being typed before the
                    // cursor. An emoji tapped with a word before the cursor still goes through the
                    // word path.
                    if (index != emojiIndex && !current.allEmoji || KeyboardService.currentWordBeforeCursor(connection).length() != 0) {
                        Suggestions state = service.suggestions;
                        boolean replacesText = state.replacesText;
                        String replacement = state.replacement;
                        // Normal slot: the suggestions do not replace text and this is not the
                        // wide slot.
                        if (!replacesText && index != state.wideIndex) {
                            // When a replacement is pending on a normal slot, only the spacing
                            // that attachWordSpacing builds around an empty string is committed,
                            // not the word itself. autoSpaceText records the tapped text plus a
                            // space when a space was added.
                            if (replacement != null) {
                                TextSegment segment = KeyboardUtils.attachWordSpacing("", connection.getTextAfterCursor(64, 0), true);
                                boolean spaceAdded = segment.spaceAdded;
                                connection.beginBatchEdit();
                                connection.deleteSurroundingText(0, segment.deleteAfter);
                                connection.commitText(segment.text, 1);
                                connection.endBatchEdit();
                                ThemeHistory history;
                                if (spaceAdded) {
                                    history = new ThemeHistory(text.concat(" "));
                                } else {
                                    history = null;
                                }
                                service.autoSpaceText = history;
                                service.lastCorrection = null;
                                service.pendingBigram = null;
                                service.afterPick = true;
                                service.lastSpaceTime = 0L;
                                service.updateShift(connection);
                                service.refreshSuggestions();
                                return;
                            }
                            // lastPick is set after a glide or an earlier pick. With it, this tap
                            // swaps the previously committed text for the tapped suggestion
                            // instead of completing a typed word.
                            Candidate candidate = service.lastPick;
                            Edit priorEdit = service.pendingBigram;
                            // pendingBigram is cleared at once, and its old value is kept in
                            // priorEdit so the swapped-out word's learning can be undone below.
                            service.pendingBigram = null;
                            connection.beginBatchEdit();
                            if (candidate != null) {
                                String beforeText = candidate.label;
                                String oldAfter = candidate.text;
                                // The displaced word, trimmed, becomes an alternative so the user
                                // can swap back to it.
                                String oldJoined = StringsKt.trim(oldAfter).toString();
                                TextSegment replacementSegment;
                                // When the candidate is enabled, spacing is recomputed from the
                                // text after the cursor. Otherwise the old trailing spaces are
                                // kept: an oldAfter of "cat  " has 2 trailing spaces, so joined is
                                // the label, the tapped text and "  ".
                                if (candidate.enabled) {
                                    replacementSegment = KeyboardUtils.attachWordSpacing(beforeText.concat(text),
                                            connection.getTextAfterCursor(64, 0), true);
                                } else {
                                    int trailingSpaces;
                                    for (trailingSpaces = 0; trailingSpaces < oldAfter.length()
                                            && oldAfter.charAt(oldAfter.length() - 1 - trailingSpaces) == ' '; trailingSpaces++) {}
                                    String joined = beforeText + text + StringsKt.repeat(" ", trailingSpaces);
                                    replacementSegment = new TextSegment(joined, 0, false);
                                }
                                boolean segmentContextual = replacementSegment.spaceAdded;
                                String newJoined = replacementSegment.text;
                                // priorEdit, the learning record of the swapped-out word, is
                                // handed to undoLearnedWord before the old text is removed.
                                service.undoLearnedWord(connection, priorEdit);
                                // Deletes exactly oldAfter.length() characters before the cursor,
                                // so the cursor is expected to still sit right after the
                                // previously committed text, plus any following characters the new
                                // segment consumes.
                                connection.deleteSurroundingText(oldAfter.length(), replacementSegment.deleteAfter);
                                connection.commitText(newJoined, 1);
                                // The tapped word is replaced in the alternatives list by the word
                                // it displaced, so tapping that slot next swaps back. Example:
                                // alternatives [the, they], tapped "they" over "then" gives [the,
                                // then].
                                Iterable alternatives = (Iterable) candidate.payload;
                                ArrayList relabeled = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(alternatives, 10));
                                for (String label : (Iterable<String>) alternatives) {
                                    if (Objects.equals(label, text)) {
                                        label = oldJoined;
                                    }
                                    relabeled.add(label);
                                }
                                service.lastPick = new Candidate(newJoined, beforeText, relabeled, segmentContextual);
                                service.autoSpaceText = segmentContextual ? new ThemeHistory(newJoined) : null;
                                // The new word is learned with the same previous-word context the
                                // swapped-out one had. The resulting Edit is rebuilt to carry
                                // newJoined as its committed text.
                                Edit nextEdit = service.learnTypedWord(text, priorEdit != null ? priorEdit.previous : null, " ", false);
                                Edit edit;
                                if (nextEdit != null) {
                                    edit = new Edit(nextEdit.word, nextEdit.previous, newJoined);
                                } else {
                                    edit = null;
                                }
                                service.pendingBigram = edit;
                            } else {
                                // The word being typed before the cursor. When it is empty,
                                // numberRowWord supplies one instead.
                                String typed = KeyboardService.currentWordBeforeCursor(connection);
                                if (typed.length() == 0) {
                                    typed = service.numberRowWord(connection);
                                }
                                // The word before the typed one, passed to learnTypedWord below as
                                // context.
                                String priorPair = KeyboardService.previousWord(connection, typed.length());
                                Suggestions shown = service.suggestions;
                                // A correction is recorded unless the raw slot was tapped or the
                                // suggestions say to skip learning.
                                if (index != shown.rawIndex && !shown.skipLearning) {
                                    service.recordCorrection(connection, typed, text);
                                }
                                TextSegment segment = KeyboardUtils.attachWordSpacing(text, connection.getTextAfterCursor(64, 0), true);
                                boolean predicted = segment.spaceAdded;
                                String committed = segment.text;
                                // Removes the typed word, then commits the chosen text with its
                                // spacing; both run inside the batch edit opened above.
                                connection.deleteSurroundingText(typed.length(), segment.deleteAfter);
                                connection.commitText(committed, 1);
                                service.autoSpaceText = predicted ? new ThemeHistory(committed) : null;
                                Suggestions latest = service.suggestions;
                                // Learning for word slots. The raw slot learns the word only if it
                                // is unknown. Other slots, when learning, auto-space and a normal
                                // field all apply and a word was typed, record a slip for the
                                // primary slot and a fix for any other slot.
                                if (index != latest.emojiIndex && !latest.allEmoji) {
                                    if (index == latest.rawIndex) {
                                        service.learnWordIfUnknown(connection, text, committed.length());
                                    } else if (service.isLearningEnabled() && service.autoSpace
                                            && service.fieldKind == TextType.NORMAL && typed.length() > 0) {
                                        Suggestions learning = service.suggestions;
                                        if (!learning.skipLearning) {
                                            if (index == learning.primaryIndex) {
                                                service.dictionary.recordSlip(typed, text);
                                            } else {
                                                service.dictionary.recordFix(typed, text);
                                            }
                                            service.rememberPair(typed, text);
                                        }
                                    }
                                    // The characters committed after the word itself; for a text
                                    // of "cat" committed as "cat ", overlap is " ".
                                    String overlap = committed.substring(text.length());
                                    service.pendingBigram = service.learnTypedWord(text, priorPair, overlap, false);
                                } else if (!service.incognito) {
                                    service.prefs.recordEmoji(text);
                                }
                            }
                            connection.endBatchEdit();
                            service.afterPick = true;
                            service.lastCorrection = null;
                            service.lastSpaceTime = 0L;
                            // A one-shot shift (state 1) is used up by the pick, while other shift
                            // states stay as they are.
                            if (service.shiftState == 1) {
                                service.shiftState = 0;
                            }
                            service.shiftTouched = false;
                            service.updateShift(connection);
                            service.refreshSuggestions();
                            return;
                        }
                        // Replacing or wide slot: a pending replacement takes the place of the
                        // tapped text.
                        if (replacement != null) {
                            text = replacement;
                        }
                        boolean queuedWord = replacement == null;
                        boolean urlLike;
                        // Spacing is considered only when auto-space is on, the field is not a URL
                        // field and the text does not already end in whitespace.
                        if (service.autoSpace && service.fieldKind != TextType.URL && !CharsKt.isWhitespace(StringsKt.last(text))) {
                            urlLike = true;
                        } else {
                            urlLike = false;
                        }
                        TextSegment original = KeyboardUtils.attachWordSpacing(text,
                                urlLike ? connection.getTextAfterCursor(64, 0) : null, urlLike);
                        int replaceLen = original.deleteAfter;
                        boolean contextual = original.spaceAdded;
                        connection.beginBatchEdit();
                        // Removes replaceLength characters before the cursor and replaceLen after
                        // it, then commits the new text.
                        connection.deleteSurroundingText(service.suggestions.replaceLength, replaceLen);
                        connection.commitText(original.text, 1);
                        connection.endBatchEdit();
                        ThemeHistory history;
                        // autoSpaceText keeps at most the last 64 characters of the text plus a
                        // space: a 100-character text keeps characters 36 to 99.
                        if (contextual) {
                            int length = text.length();
                            String tail = text.substring(length - (maxTail > length ? length : maxTail));
                            history = new ThemeHistory(tail.concat(" "));
                        } else {
                            history = null;
                        }
                        service.autoSpaceText = history;
                        service.lastCorrection = null;
                        service.lastPick = null;
                        service.pendingBigram = null;
                        service.lastRevert = null;
                        service.afterPick = contextual || replaceLen > 0;
                        service.lastSpaceTime = 0L;
                        if (service.shiftState == 1) {
                            service.shiftState = 0;
                        }
                        service.shiftTouched = false;
                        // Only when no replacement was used, learningMode is 0 and learning is
                        // enabled does the text go into the personal store.
                        if (queuedWord && service.learningMode == 0 && service.isLearningEnabled()) {
                            DictionaryStore store = service.personalStore;
                            store.addEntry(1, text);
                        }
                        service.updateShift(connection);
                        service.refreshSuggestions();
                        break;
                    }
                    // Emoji picked with no word under the cursor.
                    TextSegment segment = KeyboardUtils.attachWordSpacing(text, connection.getTextAfterCursor(64, 0), true);
                    // Emoji with no word before the cursor: composing is finished, then the emoji
                    // is committed with the spacing attachWordSpacing chose and recorded as
                    // recently used unless incognito.
                    service.finishComposing();
                    connection.beginBatchEdit();
                    connection.deleteSurroundingText(0, segment.deleteAfter);
                    String committed = segment.text;
                    connection.commitText(committed, 1);
                    connection.endBatchEdit();
                    service.autoSpaceText = segment.spaceAdded ? new ThemeHistory(committed) : null;
                    if (!service.incognito) {
                        service.prefs.recordEmoji(text);
                    }
                    service.afterPick = true;
                    service.lastSpaceTime = 0L;
                    service.updateShift(connection);
                    service.refreshSuggestions();
                    return;
                }
                break;
            }
            case 1: {
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    ((KeyboardService) lis).openSettings(false);
                    return;
                }
                break;
            }
            case 2: {
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    ((KeyboardService) lis).showPanel(PanelMode.CLIPBOARD);
                    return;
                }
                break;
            }
            // Microphone. A tap while listening asks the recognizer to stop and shows
            // "Finishing…"; the recognizer object stays allocated for the next start.
            case 3: {
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    KeyboardService service = (KeyboardService) lis;
                    VoiceInput voice = service.voiceInput;
                    boolean active = voice.listening;
                    if (active) {
                        if (!active) {
                            break;
                        }
                        voice.stopping = true;
                        voice.handler.removeCallbacks(voice.timeout);
                        SpeechRecognizer recognizer = voice.recognizer;
                        if (recognizer != null) {
                            recognizer.stopListening();
                        }
                        voice.owner.showMessage("Finishing\u2026", true);
                        return;
                    }
                    // Permission value 0 is PERMISSION_GRANTED. Without the record-audio
                    // permission, settings are opened with true instead of starting voice input.
                    if (voice.context.checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
                        VoiceInput checked = service.voiceInput;
                        if (!SpeechRecognizer.isRecognitionAvailable(checked.context)) {
                            service.showMessage("Voice typing isn't available on this phone", false);
                            return;
                        }
                        // Pending suggestions are refreshed first, and the pick, correction and
                        // auto-space state is cleared, before listening starts.
                        if (service.suggestionRefreshPending) {
                            service.refreshSuggestions();
                        }
                        service.lastCorrection = null;
                        service.autoSpaceText = null;
                        service.pendingBigram = null;
                        service.lastRevert = null;
                        service.afterPick = false;
                        service.lastSpaceTime = 0L;
                        VoiceInput starting = service.voiceInput;
                        if (starting.listening) {
                            break;
                        }
                        // The recognizer is created once, with the VoiceInput as its listener, and
                        // reused on later starts.
                        if (starting.recognizer == null) {
                            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(starting.context);
                            recognizer.setRecognitionListener(starting);
                            starting.recognizer = recognizer;
                        }
                        // The listening flags are reset before startListening, and a repeated tap
                        // while already listening leaves the session as it is.
                        starting.listening = true;
                        starting.stopping = false;
                        starting.gotResult = false;
                        starting.owner.showMessage("Starting\u2026", true);
                        starting.startListening();
                        return;
                    }
                    service.openSettings(true);
                    return;
                }
                break;
            }
            case 4: {
                // Emoji search result: the emoji is committed as is, with no spacing or deletion,
                // and recorded unless incognito. getOrNull ignores an index the list no longer
                // has.
                String word = (String) CollectionUtils.getOrNull((List) this.suggestionWords, index);
                if (word != null) {
                    KeyboardListener lis = this.listener;
                    if (lis != null) {
                        KeyboardService service = (KeyboardService) lis;
                        InputConnection connection = service.getCurrentInputConnection();
                        if (connection == null) {
                            break;
                        }
                        connection.commitText(word, 1);
                        service.autoSpaceText = null;
                        service.pendingBigram = null;
                        service.lastRevert = null;
                        if (!service.incognito) {
                            service.prefs.recordEmoji(word);
                            return;
                        }
                    }
                }
                break;
            }
            case 5: {
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    ((KeyboardService) lis).clearSearchQuery();
                    return;
                }
                break;
            }
            // Flips the tools row through setToolsOpen, which also relayouts, then saves the new
            // state under "tools_open".
            case 6: {
                this.setToolsOpen(!this.toolsOpen);
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    boolean open = this.toolsOpen;
                    AppPrefs prefs = ((KeyboardService) lis).prefs;
                    prefs.prefs.edit().putBoolean("tools_open", open).apply();
                    return;
                }
                break;
            }
            case 7: {
                // Status text acts only when the status is marked tappable, and it deactivates the
                // status.
                StripStatus current = this.status;
                if (current != null && current.tappable) {
                    KeyboardListener lis = this.listener;
                    if (lis != null) {
                        ((KeyboardService) lis).setStatusActive(false);
                        return;
                    }
                }
                break;
            }
            // Status action button, which activates the status.
            case 8: {
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    ((KeyboardService) lis).setStatusActive(true);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Replaces any pending long press with one for this key. Enter qualifies only when enterHolds
     * is set; other keys qualify when they are the space bar or have alternates. A letter with no
     * alternates gets nothing scheduled, but its call still removes the previous runnable.
     */
    public final void scheduleLongPress(int pointerId, KeyDef key) {
        Runnable runnable = this.pendingLongPress;
        Handler handler = this.handler;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        this.pendingLongPress = null;
        KeyType keyType = key.type;
        boolean isEnter = keyType == KeyType.ENTER;
        boolean isLongPressKey = (isEnter && this.enterHolds)
                || (!isEnter && (keyType == KeyType.SPACE || !key.alternates.isEmpty()));

        if (!isLongPressKey) {
            return;
        }

        Runnable next = new KeyHoldRunnable(this, pointerId, key, isEnter);
        this.pendingLongPress = next;
        // Posts a KeyHoldRunnable for this pointer and key after longPressDelay, 300 ms by
        // default.
        handler.postDelayed(next, this.longPressDelay);
    }

    /**
     * Returns the baseline that centres labelPaint's text vertically on centerY, so callers set
     * the typeface and size first. Normally it shifts by -(ascent + descent) / 2: ascent -30 and
     * descent 8 give +11. When the marker font is active in the paint it uses 35% of the text size
     * instead, so size 40 gives +14.
     */
    public final float textBaselineY(float centerY) {
        float baselineShift = 0.0F;
        if (this.keyFont == 1) {
            if (this.labelPaint.getTypeface() == this.getMarker()) {
                baselineShift += this.labelPaint.getTextSize() * 0.7F / 2.0F;
            } else {
                baselineShift += -(this.labelPaint.ascent() + this.labelPaint.descent()) / 2.0F;
            }
        } else {
            baselineShift += -(this.labelPaint.ascent() + this.labelPaint.descent()) / 2.0F;
        }
        return centerY + baselineShift;
    }

    /**
     * Draws a rounded popup body with a shadow below it, and leaves rect holding the popup bounds.
     */
    public final void drawPopupBackground(Canvas canvas, float l, float t, float r, float b) {
        rect.set(l, t, r, b);

        // Dark themes get a stronger shadow.
        int shadowColor = (this.theme.dark) ? 0x66000000 : 0x40000000;
        this.shadowPaint.setColor(shadowColor);

        // The shadow is drawn 1.5 dp lower and rect is moved back before the body is drawn, so
        // only a sliver of shadow shows under the popup.
        rect.offset(0.0F, 1.5F * this.density);
        canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.shadowPaint);
        rect.offset(0.0F, -1.5F * this.density);

        this.keyPaint.setColor(this.theme.popup);
        canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.keyPaint);
    }

    @Override
    public final boolean dispatchHoverEvent(MotionEvent event) {
        // With touch exploration on, hover is handled here instead of by the view. The item under
        // the pointer becomes the hovered virtual item, found by scanning the same list
        // accessibilityItems builds.
        KeyboardAccessibilityProvider helper = this.accessibilityHelper;
        AccessibilityManager accessibilityManager = helper.accessibilityManager;
        if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            List<LabelSpec> rects = accessibilityItems();
            // Action 10 is ACTION_HOVER_EXIT, which leaves spec null and so clears the hover.
            int action = event.getActionMasked();
            LabelSpec spec = null;
            if (action != 10) {
                int size = rects.size();
                for (int i = 0; i < size; i++) {
                    LabelSpec item = (LabelSpec) rects.get(i);
                    if (event.getX() >= item.x && event.getX() < item.right
                            && event.getY() >= item.y && event.getY() < item.bottom) {
                        spec = item;
                        break;
                    }
                }
            }

            // -1 stands for no item; ids are never negative, so it never matches a real entry.
            int hoveredId = spec != null ? spec.index : -1;

            // Nothing is sent while the pointer stays on one item. On a change the old item gets
            // event type 256 (TYPE_VIEW_HOVER_EXIT) and the new one 128 (TYPE_VIEW_HOVER_ENTER).
            if (hoveredId != helper.hoveredId) {
                LabelSpec previous = null;
                int size = rects.size();
                for (int i = 0; i < size; i++) {
                    LabelSpec item = (LabelSpec) rects.get(i);
                    if (item.index == helper.hoveredId) {
                        previous = item;
                        break;
                    }
                }
                if (previous != null) {
                    helper.sendEventFor(previous, 256);
                }

                helper.hoveredId = hoveredId;
                if (spec != null) {
                    helper.sendEventFor(spec, 128);
                }
            }

            // The hover is consumed even over empty space, so the view's default hover handling
            // never runs while exploring.
            return true;
        } else {
            return super.dispatchHoverEvent(event);
        }
    }

    /** Draws the clipboard icon. */
    public final void drawToolIcon(Canvas canvas, float cx, float cy, float s, int color) {
        // All sizes are multiples of s around (cx, cy): a stroked board about 1.9 s wide, a filled
        // clip across its top edge and two text lines, the second one shorter. It sets the color
        // of both shared paints, uses the current stroke width and leaves rect holding the clip
        // bounds.
        this.strokePaint.setColor(color);
        this.keyPaint.setColor(color);

        rect.set(cx - 0.95F * s, cy - 1.05F * s, cx + 0.95F * s, cy + 1.30F * s);
        canvas.drawRoundRect(this.rect, s * 0.3F, s * 0.3F, this.strokePaint);
        rect.set(cx - 0.5F * s, cy - 1.4F * s, cx + 0.5F * s, cy - 0.75F * s);
        canvas.drawRoundRect(this.rect, s * 0.2F, s * 0.2F, this.keyPaint);
        canvas.drawLine(cx - 0.45F * s, cy + 0.05F * s, cx + 0.45F * s, cy + 0.05F * s, this.strokePaint);
        canvas.drawLine(cx - 0.45F * s, cy + 0.65F * s, cx + 0.2F * s, cy + 0.65F * s, this.strokePaint);
    }

    /**
     * Draws one key into its inset rectangle: the fill, an optional shadow, a modifier outline,
     * then a label, icon, arrow or logo chosen by the key type's ordinal. It leaves rect holding
     * the inset key, which drawLabel uses for its width limit, and sets colors, typeface and size
     * on the shared paints without restoring them.
     */
    public final void drawKey(Canvas canvas, KeyDef key, boolean pressed) {
        float bottom = key.bottom;
        String hint = key.hint;
        String label = key.label;
        KeyType type = key.type;
        KeyAction action = key.action;
        float top = key.top;
        float height = bottom - top;
        float row = this.rowHeight;
        float verticalInset = labelInset;
        // A key shorter than a row uses 60% of the vertical inset: at density 3, 13.5 px becomes
        // 8.1 px.
        if (height < row) {
            verticalInset *= 0.6F;
        }
        float left = key.left;
        float horizontalInset = pressInset;
        // The press inset is taken off both the left and the right edge.
        float right = key.right - horizontalInset;
        RectF rect = this.rect;
        rect.set(left + horizontalInset, top + verticalInset, right, bottom - verticalInset);
        int modifierState;
        // An action whose keyCode is 0 is treated as a modifier, and its ordinal selects the
        // state: 2 reads ctrl, 3 reads alt and any other reads fn. Keys that are not modifiers get
        // state 0.
        if (action != null) {
            KeyAction modifier;
            if (action.keyCode == 0) {
                modifier = action;
            } else {
                modifier = null;
            }
            if (modifier != null) {
                int ordinal = modifier.ordinal();
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        modifierState = this.fn;
                    } else {
                        modifierState = alt;
                    }
                } else {
                    modifierState = ctrl;
                }
            } else {
                modifierState = 0;
            }
        } else {
            modifierState = 0;
        }
        KeyType enter = KeyType.ENTER;
        // The accent fill marks the enter key and a locked modifier (state 2).
        boolean accent = type == enter || modifierState == 2;
        boolean letterLike = type == KeyType.CHAR || type == KeyType.SPACE || type == KeyType.CODE_DIGIT;
        // Fill priority is pressed, then accent, then the letter-key color for characters, space
        // and digits, then the function-key color.
        int fillColor = pressed ? this.theme.pressed : accent ? this.theme.accent
                : letterLike ? this.theme.key : this.theme.functionKey;
        Paint fill = keyPaint;
        fill.setColor(fillColor);
        // On image themes, unpressed and non-accent keys take theme.keyAlpha as their alpha byte
        // and keep their RGB: keyAlpha 200 over 0xFFEEEEEE gives 0xC8EEEEEE.
        if (this.theme.image != null && !pressed && !accent) {
            int rgb = fill.getColor() & 0xffffff;
            fill.setColor(this.theme.keyAlpha << 24 | rgb);
        }
        Theme current = this.theme;
        boolean dark = current.dark;
        float radius = cornerRadius;
        float dp = density;
        // Only light themes without a background image give letter-like keys a shadow, drawn 1 dp
        // lower underneath the fill.
        if (!dark && letterLike && current.image == null) {
            Paint shadow = shadowPaint;
            shadow.setColor(855638016);
            rect.offset(0.0F, dp);
            canvas.drawRoundRect(rect, radius, radius, shadow);
            rect.offset(0.0F, -dp);
        }
        canvas.drawRoundRect(rect, radius, radius, fill);
        Paint stroke = strokePaint;
        // Outline for a modifier that is on for one key.
        if (modifierState == 1) {
            // The outline is inset by half the stroke width so it lies fully inside the key; rect
            // is grown back afterwards, because the label is centred on it.
            stroke.setColor(this.theme.accent);
            float strokeWidth = stroke.getStrokeWidth();
            float two = 2;
            rect.inset(strokeWidth / two, stroke.getStrokeWidth() / two);
            canvas.drawRoundRect(rect, radius, radius, stroke);
            rect.inset(-stroke.getStrokeWidth() / two, -stroke.getStrokeWidth() / two);
        }
        int textColor;
        // Text on an accent fill uses onAccent unless the key is pressed.
        if (accent && !pressed) {
            textColor = this.theme.onAccent;
        } else {
            textColor = this.theme.text;
        }
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        // Icons use a quarter of the smaller side, capped at 11 dp below: a 120 x 100 px rect at
        // density 3 gives min(25, 33) = 25.
        float iconSize = Math.min(rect.height(), rect.width()) * 0.25F;
        int ordinal = type.ordinal();
        TextPaint text = labelPaint;
        // Ordinal dispatch: 0 draws letter text with a corner hint, 3 the enter icon, 4 the space
        // bar, 5 to 7 text labels, 10 action keys, 11 alt-code digits, and anything else an icon
        // from drawIcon. accessibilityItems names these ordinals: 1 Shift, 2 Delete, 3 the enter
        // action, 4 Space, 5 Symbols, 6 More symbols, 7 Letters, 8 Emoji, 9 Switch language.
        if (ordinal != 0) {
            Path path = this.path;
            if (ordinal != 3) {
                if (ordinal != 4) {
                    // Labels for ordinals 5 to 7 use drawLabel at 14.5 dp, shrinking to fit.
                    if (ordinal == 5 || ordinal == 6 || ordinal == 7) {
                        drawLabel(canvas, key.label, centerX, centerY, textColor, 14.5F);
                        return;
                    }
                    if (ordinal != 10) {
                        if (ordinal != 11) {
                            KeyType keyType = key.type;
                            float maxIcon = 11 * dp;
                            float size = iconSize > maxIcon ? maxIcon : iconSize;
                            stroke.setColor(textColor);
                            fill.setColor(textColor);
                            KeyboardUtilsKt.drawIcon(canvas, keyType, centerX, centerY, size, stroke, fill, path, rect, shift, enterIcon);
                            return;
                        }
                        // Alt-code digit: the size is the smaller of 58% of the key height and 21
                        // dp.
                        text.setTypeface(resolveKeyTypeface(this));
                        text.setColor(textColor);
                        text.setTextSize(Math.min(rect.height() * 0.58F, 21 * dp));
                        canvas.drawText(label, centerX, textBaselineY(centerY), text);
                        return;
                    }
                    // Action keys other than the four arrows show their label at 13.5 dp; an
                    // action key with a null action draws no label.
                    if (action != null) {
                        if (action != KeyAction.LEFT && action != KeyAction.DOWN && action != KeyAction.UP
                                && action != KeyAction.RIGHT) {
                            drawLabel(canvas, key.label, centerX, centerY, textColor, 13.5F);
                            return;
                        }
                        // Arrow key: a shaft and a head pointing along the key's direction.
                        stroke.setColor(textColor);
                        // Arrow unit: the smaller of 26% of the key height and 8 dp.
                        float arrowSize = Math.min(rect.height() * 0.26F, 8 * dp);
                        Float minusOne = -1.0F;
                        Float one = 1.0F;
                        Float zero = 0.0F;
                        // The action's ordinal picks a unit direction: 5 gives (-1, 0), 7 gives
                        // (0, -1), 8 gives (1, 0) and any other arrow gives (0, 1).
                        int direction = action.ordinal();
                        Pair vector;
                        if (direction != 5) {
                            if (direction != 7) {
                                if (direction != 8) {
                                    vector = new Pair(zero, one);
                                } else {
                                    vector = new Pair(one, zero);
                                }
                            } else {
                                vector = new Pair(zero, minusOne);
                            }
                        } else {
                            vector = new Pair(minusOne, zero);
                        }
                        float dirX = ((Number) vector.getFirst()).floatValue();
                        float dirY = ((Number) vector.getSecond()).floatValue();
                        // In arrow units along the direction, the shaft runs from -0.8 to 0.8, and
                        // the head joins (0.2, -0.6), the tip at (0.8, 0) and (0.2, 0.6). rotatedX
                        // and rotatedY turn these local offsets into canvas points from the
                        // direction and arrowSize.
                        path.rewind();
                        path.moveTo(KeyboardUtilsKt.rotatedX(centerX, dirX, dirY, arrowSize, -0.8F, 0.0F),
                                KeyboardUtilsKt.rotatedY(centerY, dirY, dirX, arrowSize, -0.8F, 0.0F));
                        path.lineTo(KeyboardUtilsKt.rotatedX(centerX, dirX, dirY, arrowSize, 0.8F, 0.0F),
                                KeyboardUtilsKt.rotatedY(centerY, dirY, dirX, arrowSize, 0.8F, 0.0F));
                        path.moveTo(KeyboardUtilsKt.rotatedX(centerX, dirX, dirY, arrowSize, 0.2F, -0.6F),
                                KeyboardUtilsKt.rotatedY(centerY, dirY, dirX, arrowSize, 0.2F, -0.6F));
                        path.lineTo(KeyboardUtilsKt.rotatedX(centerX, dirX, dirY, arrowSize, 0.8F, 0.0F),
                                KeyboardUtilsKt.rotatedY(centerY, dirY, dirX, arrowSize, 0.8F, 0.0F));
                        path.lineTo(KeyboardUtilsKt.rotatedX(centerX, dirX, dirY, arrowSize, 0.2F, 0.6F),
                                KeyboardUtilsKt.rotatedY(centerY, dirY, dirX, arrowSize, 0.2F, 0.6F));
                        canvas.drawPath(path, stroke);
                        return;
                    }
                } else {
                    // withLabel is true when a logo and a space label share the key.
                    boolean withLabel = spaceLogo != 0 && spaceLabel.length() > 0;
                    if (spaceLogo != 0) {
                        // With a label, the logo moves up by 13% of the key height and may use 38%
                        // of it instead of half.
                        float logoCenterY = withLabel ? centerY - rect.height() * 0.13F : centerY;
                        float heightShare = withLabel ? 0.38F : 0.5F;
                        LogoAsset logoClip;
                        // The animated clip is used only in mode 2 and only when it loaded;
                        // otherwise the static bitmaps supply the size.
                        if (spaceLogo == 2) {
                            logoClip = getLogoClip();
                        } else {
                            logoClip = null;
                        }
                        float sourceWidth;
                        int sourceHeight;
                        if (logoClip != null) {
                            sourceWidth = logoClip.width;
                            sourceHeight = logoClip.height;
                        } else {
                            sourceWidth = getLogoKeys().getWidth();
                            sourceHeight = getLogoKeys().getHeight();
                        }
                        float aspect = sourceWidth / sourceHeight;
                        LogoPlace place = this.logoPlace;
                        float scale = place.size / 100.0F;
                        // Height is the smaller of the height share and 26 dp, scaled by
                        // place.size percent. With height 120, density 3, no label and size 100:
                        // min(60, 78) = 60 px, and an aspect of 3 gives a width of 180.
                        float logoHeight = Math.min(heightShare * rect.height(), 26 * dp) * scale;
                        float logoWidth = logoHeight * aspect;
                        float width = rect.width();
                        float maxWidth = RangesKt.coerceIn(scale * 0.8F, 0.8F, 0.96F) * width;
                        // Width is capped at 80% to 96% of the key, scaled with the logo size;
                        // height is then capped at 94%, and each cap keeps the aspect ratio.
                        if (logoWidth > maxWidth) {
                            logoHeight = maxWidth / aspect;
                            logoWidth = maxWidth;
                        }
                        float maxHeight = rect.height() * 0.94F;
                        if (logoHeight > maxHeight) {
                            logoWidth = maxHeight * aspect;
                            logoHeight = maxHeight;
                        }
                        // LogoPlace.nudge places the centre inside margins of 3 dp at the sides
                        // and 2 dp at the top and bottom, using place.x and the negated place.y.
                        float rectLeft = rect.left;
                        float sideMargin = 3 * dp;
                        float logoX = LogoPlace.nudge(centerX, rectLeft + sideMargin, rect.right - sideMargin, logoWidth, place.x);
                        float rectTop = rect.top;
                        float two = 2;
                        float topMargin = two * dp;
                        float logoY = LogoPlace.nudge(logoCenterY, rectTop + topMargin, rect.bottom - topMargin, logoHeight, -place.y);
                        float halfWidth = logoWidth / two;
                        float halfHeight = logoHeight / two;
                        RectF logoRect = this.logoRect;
                        logoRect.set(logoX - halfWidth, logoY - halfHeight, logoX + halfWidth, logoY + halfHeight);
                        Paint logoPaint = this.logoPaint;
                        // 0xFF000000, opaque black, is the paint color for the untinted logo
                        // draws.
                        logoPaint.setColor(-16777216);
                        if (logoClip != null) {
                            int frameMillis = logoClip.frameRate;
                            boolean animate;
                            // Frames advance only while attached and while system animations are
                            // enabled; otherwise frame 0 is shown.
                            if (isAttachedToWindow() && ValueAnimator.areAnimatorsEnabled()) {
                                animate = true;
                            } else {
                                animate = false;
                            }
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // The first animated draw fixes the start time.
                            if (logoStartTime == 0L) {
                                logoStartTime = uptimeMillis;
                            }
                            int frameIndex;
                            // One frame lasts frameRate milliseconds: with 40 ms frames, 1000 ms
                            // elapsed and 12 frames, the index is 25 % 12 = 1.
                            if (animate) {
                                frameIndex = (int) ((uptimeMillis - logoStartTime) / frameMillis % logoClip.frameCount);
                            } else {
                                frameIndex = 0;
                            }
                            int[] lengths = logoClip.frameDurations;
                            int[] offsets = logoClip.frameOffsets;
                            byte[] data = logoClip.pixelData;
                            BitmapFactory.Options options = logoClip.decodeOptions;
                            Bitmap frame = logoClip.cachedBitmap;
                            // A frame is decoded only when nothing is cached yet or the index
                            // changed; frameOffsets and frameDurations give each frame's start and
                            // byte length within pixelData.
                            if (frame == null || frameIndex != logoClip.currentFrame) {
                                // The cached bitmap is offered for reuse. BitmapFactory throws
                                // IllegalArgumentException when it cannot reuse it, and the decode
                                // is then retried without reuse.
                                options.inBitmap = frame;
                                try {
                                    frame = BitmapFactory.decodeByteArray(data, offsets[frameIndex], lengths[frameIndex], options);
                                } catch (IllegalArgumentException e) {
                                    options.inBitmap = null;
                                    frame = BitmapFactory.decodeByteArray(data, offsets[frameIndex], lengths[frameIndex], options);
                                }
                                // A failed decode keeps the previous cached frame on screen and
                                // leaves currentFrame unchanged.
                                if (frame != null) {
                                    logoClip.cachedBitmap = frame;
                                    logoClip.currentFrame = frameIndex;
                                }
                                if (frame == null) {
                                    frame = logoClip.cachedBitmap;
                                }
                            }
                            if (frame != null) {
                                float clipLeft = logoRect.left;
                                // The split sits at loopCount / width of the logo's width: a rect
                                // 180 px wide with loopCount 40 and width 120 splits 60 px from
                                // the left. Left of the split the frame is drawn unchanged.
                                float splitX = logoRect.width() * logoClip.loopCount / logoClip.width + clipLeft;
                                canvas.save();
                                canvas.clipRect(logoRect.left, logoRect.top, splitX, logoRect.bottom);
                                canvas.drawBitmap(frame, null, logoRect, logoPaint);
                                canvas.restore();
                                // The part right of the split is tinted to the theme's text color.
                                if (tintFilter == null || tintColor != this.theme.text) {
                                    // The filter is rebuilt only when the theme text color changes
                                    // and is reused on every later frame.
                                    int tint = this.theme.text;
                                    float red = tint >> 16 & 0xff;
                                    float green = tint >> 8 & 0xff;
                                    float blue = tint & 0xff;
                                    tintFilter = new ColorMatrixColorFilter(new float[]{1.0F, 0.0F, -red / 247.0F, 0.0F, red,
                                            0.0F, 1.0F, -green / 247.0F, 0.0F, green, 0.0F, 0.0F, 1.0F - blue / 247.0F, 0.0F,
                                            blue, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                                    tintColor = tint;
                                }
                                canvas.save();
                                canvas.clipRect(splitX, logoRect.top, logoRect.right, logoRect.bottom);
                                // The filter applies only to the second draw and is removed right
                                // after, so other draws with logoPaint are unaffected.
                                logoPaint.setColorFilter(tintFilter);
                                canvas.drawBitmap(frame, null, logoRect, logoPaint);
                                logoPaint.setColorFilter(null);
                                canvas.restore();
                                // Posts one tick for the next frame boundary: with 40 ms frames
                                // and 1010 ms elapsed, the delay is 40 - 10 = 30 ms.
                                if (animate && !logoAnimating) {
                                    logoAnimating = true;
                                    long duration = frameMillis;
                                    long delay = duration - (uptimeMillis - logoStartTime) % duration;
                                    handler.postDelayed(logoTicker, delay);
                                }
                            } else {
                                // Static logo: the first bitmap is drawn as is, the second in the
                                // theme text color.
                                canvas.drawBitmap(getLogoKeys(), null, logoRect, logoPaint);
                                logoPaint.setColor(this.theme.text);
                                canvas.drawBitmap(getLogoWord(), null, logoRect, logoPaint);
                            }
                        } else {
                            canvas.drawBitmap(getLogoKeys(), null, logoRect, logoPaint);
                            logoPaint.setColor(this.theme.text);
                            canvas.drawBitmap(getLogoWord(), null, logoRect, logoPaint);
                        }
                    }
                    // With a logo the label is 10.5 dp, 27% of the height below centre; without
                    // one it is 13.5 dp and centred. Both use the hint color.
                    if (spaceLabel.length() > 0) {
                        text.setTypeface(resolveKeyTypeface(this));
                        text.setColor(this.theme.hint);
                        text.setTextSize((withLabel ? 10.5F : 13.5F) * dp);
                        canvas.drawText(spaceLabel, centerX,
                                textBaselineY(withLabel ? rect.height() * 0.27F + centerY : centerY), text);
                    }
                }
            } else {
                // Enter key: icon sized like other function icons and drawn with the current
                // enterIcon.
                KeyType keyType = key.type;
                float maxIcon = 11 * dp;
                float size = iconSize > maxIcon ? maxIcon : iconSize;
                stroke.setColor(textColor);
                fill.setColor(textColor);
                KeyboardUtilsKt.drawIcon(canvas, keyType, centerX, centerY, size, stroke, fill, path, rect, shift, enterIcon);
                // Small corner mark showing the enter key has a long-press action.
                if (enterHolds && this.hints != 0) {
                    // Corner mark for a long-press enter: a tiny return glyph 10 dp in from the
                    // right and 9 dp down, with a thinner stroke at reduced alpha. The stroke
                    // width is restored afterwards; the stroke color is not.
                    float strokeWidth = stroke.getStrokeWidth();
                    stroke.setStrokeWidth(1.2F * dp);
                    stroke.setColor(textColor & 0xffffff | 0xa0000000);
                    KeyboardUtilsKt.drawIcon(canvas, enter, rect.right - 10 * dp, 9 * dp + rect.top, dp * 3.6F, stroke, fill, path, rect, 0,
                            ImeAction.RETURN);
                    stroke.setStrokeWidth(strokeWidth);
                    return;
                }
            }
        } else {
            // Letter text is the smaller of 44% of the row height and 25 dp, uppercased by
            // displayLabel when shift is on.
            text.setTypeface(resolveKeyTypeface(this));
            text.setColor(textColor);
            text.setTextSize(Math.min(this.rowHeight * 0.44F, 25 * dp));
            canvas.drawText(displayLabel(key, label), centerX, textBaselineY(centerY), text);
            // hints 0 drops the hint, 1 uses only key.hint, and any other mode falls back to the
            // first alternate when key.hint is empty.
            int hintMode = this.hints;
            if (hintMode != 0) {
                if (hintMode != 1 && hint.length() == 0) {
                    hint = (String) CollectionUtils.firstOrNull(key.alternates);
                    if (hint == null) {
                        hint = "";
                    }
                }
            } else {
                hint = "";
            }
            // labelPaint is still centre-aligned, so the hint is centred 7 dp inside the right
            // edge and its baseline sits 12 dp below the top.
            if (hint.length() > 0) {
                text.setTextSize(dp * 10.5F);
                text.setColor(this.theme.hint);
                canvas.drawText(displayLabel(key, hint), rect.right - 7 * dp, 12 * dp + rect.top, text);
            }
        }
    }

    /**
     * Draws a centred label in the medium or marker font, shrinking it to the current rect width
     * minus 5 dp. It reads this.rect, so callers must set rect to the key first, as drawKey does.
     * Example: a 100 px limit and 125 px measured at size 40 gives size 32; the check on measuredW
     * keeps the ratio from dividing by zero.
     */
    public final void drawLabel(Canvas canvas, String text, float cx, float cy, int color, float sizeDp) {
        Typeface tf = this.mediumTypeface;

        if (this.keyFont == 1) {
            Typeface myTf = this.getMarker();
            if (myTf != null) {
                tf = myTf;
            }
        }
        this.labelPaint.setTypeface(tf);
        this.labelPaint.setColor(color);
        this.labelPaint.setTextSize(sizeDp * this.density);

        float maxW = rect.width() - 5.0F * this.density;
        float measuredW = this.labelPaint.measureText(text);
        if (measuredW > maxW) {
            if (measuredW > 0.0F) {
                this.labelPaint.setTextSize(maxW / measuredW * this.labelPaint.getTextSize());
            }
        }

        canvas.drawText(text, cx, this.textBaselineY(cy), this.labelPaint);
    }

    public final int getAlt() {
        return this.alt;
    }

    public final boolean getClipVisible() {
        return this.clipVisible;
    }

    public final int getCtrl() {
        return this.ctrl;
    }

    public final boolean getEnterHolds() {
        return this.enterHolds;
    }

    public final ImeAction getEnterIcon() {
        return this.enterIcon;
    }

    public final int getFn() {
        return this.fn;
    }

    public final boolean getGlide() {
        return this.glide;
    }

    public final boolean getHaptics() {
        return this.haptics;
    }

    public final int getHints() {
        return this.hints;
    }

    public final int getKeyFont() {
        return this.keyFont;
    }

    public final String getLayoutId() {
        return this.layout.label;
    }

    public final KeyboardListener getListener() {
        return this.listener;
    }

    public final boolean getListening() {
        return this.listening;
    }

    public final LogoPlace getLogoPlace() {
        return this.logoPlace;
    }

    public final long getLongPressDelay() {
        return this.longPressDelay;
    }

    public final boolean getMicVisible() {
        return this.micVisible;
    }

    /**
     * Landscape (Configuration value 2) maps to 1 and anything else to 0; blendTaps and the tap
     * heat records both take this value.
     */
    public final int getOrientation() {
        return (this.getResources().getConfiguration().orientation == 2) ? 1 : 0;
    }

    public final boolean getPreviews() {
        return this.previews;
    }

    public final int getRowHeight() {
        return this.rowHeight;
    }

    public final int getShift() {
        return this.shift;
    }

    public final boolean getShowStrip() {
        return this.showStrip;
    }

    public final String getSpaceLabel() {
        return this.spaceLabel;
    }

    public final int getSpaceLogo() {
        return this.spaceLogo;
    }

    public final StripStatus getStatus() {
        return this.status;
    }

    public final Computed getTaps() {
        return this.taps;
    }

    public final Theme getTheme() {
        return this.theme;
    }

    public final boolean getToolsOpen() {
        return this.toolsOpen;
    }

    public final MapPair getTouch() {
        return this.touch;
    }

    public final String getVoiceMessage() {
        return this.voiceMessage;
    }

    /**
     * Drops tracked touches and cancels timers. With keepHeld, touches holding a modifier stay
     * tracked so the modifier stays down, as setLayout needs; otherwise their modifiers are
     * released. A delete slide in progress is finished with false on every touch, kept or not.
     */
    public final void clearPressedKeys(boolean keepHeld) {
        ArrayList deferred = new ArrayList<>();
        SparseArray<TouchState> pointers = this.pointers;

        // Iterates backwards because removeAt shifts the later entries down.
        for (int i = pointers.size() - 1; -1 < i; i--) {
            TouchState state = pointers.valueAt(i);
            if (state.deleteSliding) {
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    ((KeyboardService) lis).finishDeleteSwipe(false);
                }
            }

            KeyAction held = state.heldAction;
            if (held == null || !keepHeld) {
                if (held != null) {
                    deferred.add(held);
                }
                pointers.removeAt(i);
            }
        }

        // Modifiers are released only after the touches are gone and timers cancelled, so the
        // listener sees the view already cleared.
        cancelPendingActions();
        this.invalidate();

        Iterator iterator = deferred.iterator();
        while (iterator.hasNext()) {
            KeyAction held = (KeyAction) iterator.next();
            KeyboardListener lis = this.listener;
            if (lis != null) {
                ((KeyboardService) lis).setModifierHeld(held, false);
            }
        }
    }

    /** Finishes a pointer: commits a popup choice, a glide word or the key's action. */
    public final void releasePointer(TouchState state) {
        // The handled flag makes release run once per touch, because a touch can be released both
        // when another finger goes down and again on its own up. Tap heat is recorded for taps
        // only, not for glides.
        if (!state.handled) {
            state.handled = true;
            if (!state.gliding) {
                recordTapHeat(state);
            }
            PopupStrip popup = state.popup;
            if (popup != null) {
                state.popup = null;
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    // U+2423 is the visible space symbol, so choosing it types a real space.
                    String option = (String) popup.options.get(popup.selected);
                    String typed = !Objects.equals(option, "\u2423") ? option : " ";
                    ((KeyboardService) lis).commitTypedText(typed);
                    return;
                }
            } else if (state.gliding) {
                // The trail holds x and y values in turn. Points are converted to key units: with
                // a side inset of 8 and a key width of 100, x = 258 becomes 2.5 columns, and y is
                // measured in rows below the strip.
                ArrayList trail = state.trail;
                float top = getHeadHeight() + gap;
                int count = trail.size() / 2;
                float[] xs = new float[count];
                for (int n = 0; n < count; n++) {
                    xs[n] = (((Number) trail.get(n * 2)).floatValue() - sideInset) / keyWidth;
                }
                int countY = trail.size() / 2;
                float[] ys = new float[countY];
                for (int n = 0; n < countY; n++) {
                    ys[n] = (((Number) trail.get(n * 2 + 1)).floatValue() - top) / this.rowHeight;
                }
                // One slot per letter a to z plus ñ. Letters missing from the layout keep -99, far
                // outside the key-unit grid.
                float[] keyXs = new float[27];
                for (int n = 0; n < 27; n++) {
                    keyXs[n] = -99.0F;
                }
                float[] keyYs = new float[27];
                for (int n = 0; n < 27; n++) {
                    keyYs[n] = -99.0F;
                }
                Iterator rows = layout.rows.iterator();
                while (rows.hasNext()) {
                    for (KeyDef key : (List<KeyDef>) ((KeyRow) rows.next()).keys) {
                        if (key.isLetter()) {
                            // Only labels whose first character appears in the lowercase letter
                            // list get a centre.
                            int letter = StringsKt.indexOf("abcdefghijklmnopqrstuvwxyz\u00f1", key.label.charAt(0), 0, false);
                            if (letter >= 0) {
                                float sum = key.left + key.right;
                                float two = 2;
                                keyXs[letter] = (sum / two - sideInset) / keyWidth;
                                keyYs[letter] = ((key.top + key.bottom) / two - top) / this.rowHeight;
                            }
                        }
                    }
                }
                KeyboardListener lis = this.listener;
                if (lis != null) {
                    KeyboardService service = (KeyboardService) lis;
                    // Pending tap samples are flushed before the glide is decoded.
                    service.tapHistory.flush();
                    InputConnection connection = service.getCurrentInputConnection();
                    // Nothing is committed while emoji search is open, while there is no input
                    // connection, or while the dictionary has not loaded.
                    if (connection != null && service.searchQuery == null) {
                        WordSuggester dictionary = service.dictionary;
                        if (dictionary.learningEnabled) {
                            if (service.suggestionRefreshPending) {
                                service.refreshSuggestions();
                            }
                            // A space goes before the glide word when the character before the
                            // cursor is a letter, a digit or one of , ; : ! ? ). "Hi," gives a
                            // prefix of " ", while "Hi " gives "".
                            CharSequence textBeforeCursor = connection.getTextBeforeCursor(1, 0);
                            Character lastChar;
                            if (textBeforeCursor != null) {
                                lastChar = StringsKt.firstOrNull(textBeforeCursor);
                            } else {
                                lastChar = null;
                            }
                            String prefix;
                            if (lastChar != null && (Character.isLetterOrDigit(lastChar.charValue())
                                    || StringsKt.contains(",;:!?)", lastChar, false))) {
                                prefix = " ";
                            } else {
                                prefix = "";
                            }
                            // Without a prefix the cursor follows a separator, so the previous
                            // word is read; with a prefix the word right before the cursor is the
                            // context, or null when there is none.
                            String previous;
                            if (prefix.length() == 0) {
                                previous = KeyboardService.previousWord(connection, 0);
                            } else {
                                previous = KeyboardService.currentWordBeforeCursor(connection);
                                if (previous.length() == 0) {
                                    previous = null;
                                }
                            }
                            ThemeHistory decoder = service.dictionaryRef;
                            Iterable words;
                            // Decoding needs at least two trail points and a decoder with learning
                            // enabled; otherwise no words are found and nothing is committed.
                            if (count >= 2 && ((WordSuggester) decoder.value).learningEnabled) {
                                // Candidate first and last letters come from the keys nearest the
                                // first and last trail points.
                                String startKeys = ThemeHistory.nearestKeys(xs[0], ys[0], keyXs, keyYs);
                                int last = count - 1;
                                String endKeys = ThemeHistory.nearestKeys(xs[last], ys[last], keyXs, keyYs);
                                // Drop trail points closer than 0.35 keys to the previous kept one.
                                float[] pathXs = new float[count];
                                float[] pathYs = new float[count];
                                pathXs[0] = xs[0];
                                pathYs[0] = ys[0];
                                // The last point is kept whatever its distance, so the path ends
                                // where the finger lifted: points at x 0, 0.2, 0.5 and 0.6 (the
                                // last) keep 0, 0.5 and 0.6.
                                int kept = 1;
                                for (int n = 1; n < count; n++) {
                                    if (n != last) {
                                        float pointX = xs[n];
                                        int prev = kept - 1;
                                        if (!((float) Math.hypot(pointX - pathXs[prev], ys[n] - pathYs[prev]) >= 0.35F)) {
                                            continue;
                                        }
                                    }
                                    pathXs[kept] = xs[n];
                                    pathYs[kept] = ys[n];
                                    kept++;
                                }
                                // The kept path's length and a 32-point resample feed the scorer.
                                float length = ThemeHistory.pathLength(pathXs, pathYs, kept);
                                float[] sampleXs = new float[32];
                                float[] sampleYs = new float[32];
                                ThemeHistory.resamplePath(pathXs, pathYs, kept, sampleXs, sampleYs);
                                // Index of the previous word, giving the scorer its context.
                                int context = ((WordSuggester) decoder.value).indexOfWord(previous);
                                // Four ranked slots start empty: word -1 and score negative
                                // infinity.
                                int[] best = new int[4];
                                for (int n = 0; n < 4; n++) {
                                    best[n] = -1;
                                }
                                float[] scores = new float[4];
                                for (int n = 0; n < 4; n++) {
                                    scores[n] = Float.NEGATIVE_INFINITY;
                                }
                                float[] scratchA = new float[24];
                                float[] scratchB = new float[24];
                                float[] scratchC = new float[32];
                                float[] scratchD = new float[32];
                                WordSuggester source = (WordSuggester) decoder.value;
                                SuggestionScorer scorer = new SuggestionScorer(decoder, keyXs, scratchA, scratchB, keyYs, length,
                                        scratchC, scratchD, sampleXs, sampleYs, context, scores, best);
                                // Only words whose first and last letters are among the candidate
                                // start and end keys are scored. Extra words are numbered after
                                // the base words.
                                int wordCount = source.baseWords.length;
                                for (int n = 0; n < wordCount; n++) {
                                    if (StringsKt.contains(startKeys, source.keyChars[n], false) && StringsKt.contains(endKeys, source.altChars[n], false)) {
                                        scorer.invoke(Integer.valueOf(n));
                                    }
                                }
                                Object extraWords = source.extraList;
                                int extraCount = ((Collection) extraWords).size();
                                for (int n = 0; n < extraCount; n++) {
                                    if (StringsKt.contains(startKeys, source.normalizeChar(((String) ((List) extraWords).get(n)).charAt(0)), false)
                                            && StringsKt.contains(endKeys, source.normalizeChar(StringsKt.last((CharSequence) ((List) extraWords).get(n))), false)) {
                                        scorer.invoke(Integer.valueOf(source.baseWords.length + n));
                                    }
                                }
                                // Keep the ranked picks within 9 points of the best.
                                IntProgression slots = RangesKt.until(0, 4);
                                ArrayList picks = new ArrayList<>();
                                Iterator slotIterator = slots.iterator();
                                while (true) {
                                    IntProgressionIterator progression = (IntProgressionIterator) slotIterator;
                                    if (!progression.hasNext()) {
                                        break;
                                    }
                                    Object next = progression.next();
                                    int slot = ((Number) next).intValue();
                                    // Slot 0's score is the reference: with slot 0 at -20, a slot
                                    // at -28 is kept and one at -29 is dropped.
                                    if (best[slot] >= 0 && scores[slot] > scores[0] - 9.0F) {
                                        picks.add(next);
                                    }
                                }
                                ArrayList found = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(picks, 10));
                                int pickCount = picks.size();
                                int n = 0;
                                while (n < pickCount) {
                                    Object next = picks.get(n);
                                    n++;
                                    int slot = ((Number) next).intValue();
                                    found.add(((WordSuggester) decoder.value).displayAt(best[slot]));
                                }
                                // Duplicate display forms are removed, so alternatives do not
                                // repeat.
                                words = CollectionUtils.distinct(found);
                            } else {
                                words = EmptyList.INSTANCE;
                            }
                            ArrayList cased = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(words, 10));
                            for (String word : (Iterable<String>) words) {
                                // shiftState 1 capitalises only the first letter and 2 uppercases
                                // the whole word with Locale.US; any other mode leaves the
                                // dictionary casing.
                                int caps = service.shiftState;
                                if (caps != 1) {
                                    if (caps == 2) {
                                        Locale locale = Locale.US;
                                        word = word.toUpperCase(locale);
                                    }
                                } else if (word.length() > 0) {
                                    char first = word.charAt(0);
                                    String head = String.valueOf(CharsKt.uppercase(first, Locale.US));
                                    String rest = word.substring(1);
                                    word = head + rest;
                                }
                                cased.add(word);
                            }
                            // The first word is committed with the prefix and a trailing space.
                            // The rest become lastPick alternatives that a strip tap can swap in
                            // through performAction.
                            if (!cased.isEmpty()) {
                                String committed = prefix + cased.get(0) + " ";
                                connection.commitText(committed, 1);
                                service.lastPick = new Candidate(committed, prefix, CollectionUtils.drop(cased, 1), true);
                                Edit bigram = service.learnTypedWord((String) cased.get(0), previous, " ", false);
                                // The learning record is rebuilt to carry the committed text, so a
                                // later swap can undo it.
                                service.pendingBigram = bigram != null ? new Edit(bigram.word, bigram.previous, committed) : null;
                                service.lastCorrection = null;
                                service.autoSpaceText = null;
                                service.lastRevert = null;
                                service.afterPick = true;
                                service.lastSpaceTime = 0L;
                                if (service.shiftState == 1) {
                                    service.shiftState = 0;
                                }
                                service.shiftTouched = false;
                                service.updateShift(connection);
                                service.refreshSuggestions();
                                return;
                            }
                        }
                    }
                }
            } else {
                KeyDef key = state.key;
                if (key != null) {
                    int ordinal = key.type.ordinal();
                    // Key release by type ordinal: 0 commits the label, 1 (shift) does nothing
                    // because shift acted on the press, 2 finishes delete, 4 types a space, 10
                    // ends or runs an action, 11 adds an alt-code digit, and any other type goes
                    // to onKey.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 4) {
                                    if (ordinal != 10) {
                                        if (ordinal != 11) {
                                            KeyboardListener lis = this.listener;
                                            if (lis != null) {
                                                ((KeyboardService) lis).onKey(key.type);
                                                return;
                                            }
                                        } else {
                                            KeyboardListener lis = this.listener;
                                            if (lis != null) {
                                                // Alt-code digits count only while alt-code entry is
                                                // active; otherwise the release does nothing.
                                                char digit = key.label.charAt(0);
                                                KeyboardService service = (KeyboardService) lis;
                                                if (service.altCodeActive()) {
                                                    service.hexInput.append(digit);
                                                    service.refreshSuggestions();
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        KeyAction action = key.action;
                                        if (action != null) {
                                            // Repeatable actions already fired when pressed, so
                                            // release only stops the repeat. Modifiers (keyCode 0)
                                            // are released through heldAction in onTouchEvent, not
                                            // here.
                                            if (action.repeatable) {
                                                handler.removeCallbacks(repeatRunnable);
                                                pendingRepeatKey = null;
                                                return;
                                            }
                                            if (action.keyCode == 0) {
                                                return;
                                            }
                                            KeyboardListener lis = this.listener;
                                            if (lis != null) {
                                                ((KeyboardService) lis).onAction(action, 0);
                                                return;
                                            }
                                        }
                                    }
                                } else if (!state.cursorSliding || state.verticalCursor && !state.cursorMoved) {
                                    KeyboardListener lis = this.listener;
                                    if (lis != null) {
                                        ((KeyboardService) lis).onSpace();
                                        return;
                                    }
                                }
                            } else {
                                // Delete already fired when pressed, so release stops the long
                                // press and, after a slide, finishes the swipe with true.
                                handler.removeCallbacks(longPressRunnable);
                                if (state.deleteSliding) {
                                    state.deleteSliding = false;
                                    KeyboardListener lis = this.listener;
                                    if (lis != null) {
                                        ((KeyboardService) lis).finishDeleteSwipe(true);
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        // Commits the label as shown, uppercased under shift, and turns the
                        // visible space symbol into a real space.
                        KeyboardListener lis = this.listener;
                        if (lis != null) {
                            String label = displayLabel(key, key.label);
                            String typed = Objects.equals(label, "\u2423") ? " " : label;
                            ((KeyboardService) lis).commitTypedText(typed);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether any live touch started on this strip item; onDraw uses it to show the
     * pressed state.
     */
    public final boolean isPointerOn(HitRegion region) {
        SparseArray<TouchState> dict = this.pointers;
        int size = dict.size();

        for (int i = 0; i < size; i++) {
            if (isSameTouch(dict.valueAt(i).region, region)) {
                return true;
            }
        }

        return false;
    }

    /**
     * index is in the accessibility id space: keys are numbered from 0 in row order and strip
     * items start at 1000, so 1000 and above never count. The answer is false whenever enterHolds
     * is off.
     */
    public final boolean isEnterKeyAt(int index) {
        if (this.enterHolds) {
            KeyDef targetKey;
            search: {
                if (index < 1000) {
                    int currentIndex = 0;
                    for (KeyRow row : (List<KeyRow>) this.layout.rows) {
                        Iterator iterator = row.keys.iterator();
                        while (iterator.hasNext()) {
                            targetKey = (KeyDef) iterator.next();
                            int nextIndex = currentIndex + 1;
                            if (currentIndex == index) {
                                break search;
                            }
                            currentIndex = nextIndex;
                        }
                    }
                }
                targetKey = null;
            }
            if ((targetKey != null ? targetKey.type : null) == KeyType.ENTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the touch-adjusted tester, two rows are looked up from its two boundary arrays. Each
     * lookup takes the first row whose boundary exceeds y, or the last row when none does, so a
     * touch below everything belongs to the last row.
     */
    public final KeyDef keyAt(float x, float y) {
        KeyHitTester metrics = this.cachedLayout;
        int row = 0;
        if (metrics != null) {
            float[] touchEdges = metrics.rowEnds;
            int length = touchEdges.length;
            int touchRow = 0;
            while (true) {
                if (touchRow >= length) {
                    touchRow = touchEdges.length - 1;
                    break;
                }
                if (y < touchEdges[touchRow]) {
                    break;
                }
                touchRow++;
            }
            KeyDef leftKey = metrics.keyAt(touchRow, x);
            float[] yEdges = metrics.rowStarts;
            int rowCount = yEdges.length;
            while (true) {
                if (row >= rowCount) {
                    row = yEdges.length - 1;
                    break;
                }
                if (y < yEdges[row]) {
                    break;
                }
                row++;
            }
            // When both lookups agree on the row, the adjusted key is returned directly.
            if (row == touchRow) {
                return leftKey;
            }
            KeyDef rightKey = metrics.keyAt(row, x);
            KeyType character = KeyType.CHAR;
            // Between two single letters, the plain row layout wins.
            if (leftKey.type == character && leftKey.label.length() == 1 && leftKey.id.length() > 0) {
                if (rightKey.type == character && rightKey.label.length() == 1 && rightKey.id.length() > 0) {
                    return rightKey;
                }
            }
            return leftKey;
        }
        // Plain fallback: the first row whose first key's bottom is below y, else the last row.
        // Then the first key whose right edge is past x, else the row's last key, so touches past
        // the right edge still hit a key.
        KeyRow found = null;
        for (Object item : this.layout.rows) {
            if (y < ((KeyDef) ((KeyRow) item).keys.get(0)).bottom) {
                found = (KeyRow) item;
                break;
            }
        }
        List keys = (found == null ? (KeyRow) CollectionUtils.last(this.layout.rows) : found).keys;
        KeyDef hit = null;
        for (Object item : keys) {
            if (x < ((KeyDef) item).right) {
                hit = (KeyDef) item;
                break;
            }
        }
        if (hit == null) {
            return (KeyDef) CollectionUtils.last(keys);
        }
        return hit;
    }

    /**
     * Returns the first key with this id in row order, or null when none has it.
     */
    public final KeyDef findKeyById(String id) {
        Iterator iterator = this.layout.rows.iterator();
        while (iterator.hasNext()) {
            for (KeyDef key : (List<KeyDef>) ((KeyRow) iterator.next()).keys) {
                if (Objects.equals(key.id, id)) {
                    return key;
                }
            }
        }
        return null;
    }

    /** Builds the accessibility entries for strip items and keys. */
    public final ArrayList<LabelSpec> accessibilityItems() {
        // Strip items come first, with ids 1000 + kind × 10 + index; keys follow, numbered from 0
        // in row order. The same ids are used by dispatchHoverEvent and isEnterKeyAt.
        ArrayList<LabelSpec> result = new ArrayList<>();
        ArrayList regions = (ArrayList) getToolbarItems();
        int size = regions.size();
        int i = 0;
        while (true) {
            String joined = null;
            String label = "";
            if (i >= size) {
                break;
            }
            HitRegion region = (HitRegion) regions.get(i);
            i++;
            int kind = region.kind;
            int idx = region.index;
            switch (kind) {
                case 0: {
                    Suggestions current = this.suggestions;
                    if (idx == current.pasteIndex) {
                        label = "Paste ";
                    } else if (idx == current.putBackIndex) {
                        label = "Put back ";
                    }
                    label = label + current.words.get(idx);
                    break;
                }
                case 1:
                    label = "Settings";
                    break;
                case 2:
                    label = "Clipboard";
                    break;
                case 3:
                    if (this.listening) {
                        label = "Stop voice typing";
                        break;
                    }
                    label = "Voice typing";
                    break;
                case 4:
                    label = (String) ((List) this.suggestionWords).get(idx);
                    break;
                case 6:
                    if (this.toolsOpen) {
                        label = "Hide settings, clipboard and voice typing";
                        break;
                    }
                    label = "Show settings, clipboard and voice typing";
                    break;
                case 7: {
                    StripStatus current = this.status;
                    if (current != null) {
                        Iterable parts = ArrayUtils.asList2(new String[]{current.lead, current.glyph, current.note});
                        ArrayList nonBlank = new ArrayList<>();
                        for (Object part : parts) {
                            if (!StringsKt.isBlank((String) part)) {
                                nonBlank.add(part);
                            }
                        }
                        joined = CollectionUtils.joinToString(nonBlank, ", ", null, 62);
                    }
                    if (joined == null) {
                        break;
                    }
                    label = joined;
                    break;
                }
                case 8: {
                    StripStatus current = this.status;
                    if (current != null) {
                        joined = current.action;
                        if (current.actionOn) {
                            joined = joined + ", on";
                        }
                    }
                    if (joined == null) {
                        break;
                    }
                    label = joined;
                    break;
                }
                default:
                    label = "Close emoji search";
                    break;
            }
            // Tool buttons sit in the top row at y 0; strip items start below the tools row,
            // matching the translation onDraw applies. Every item is 44 dp tall.
            float top = kind != 1 && kind != 2 && kind != 3 ? getToolsHeight() : 0.0F;
            float left = region.left;
            float right = region.right;
            float bottom = density * 44.0F + top;
            // A suggestion in slot 2 gets id 1002, and emoji result 3 gets 1043.
            result.add(new LabelSpec(kind * 10 + 1000 + idx, left, top, right, bottom, label));
        }
        Iterator rows = this.layout.rows.iterator();
        int id = 0;
        while (rows.hasNext()) {
            for (KeyDef key : (List<KeyDef>) ((KeyRow) rows.next()).keys) {
                int nextId = id + 1;
                float left = key.left;
                String text = key.label;
                float top = key.top;
                float right = key.right;
                float bottom = key.bottom;
                int ordinal = key.type.ordinal();
                String label = "Space";
                switch (ordinal) {
                    case 0:
                        if (!Objects.equals(text, "\u2423")) {
                            label = displayLabel(key, text);
                        }
                        break;
                    case 1: {
                        int state = this.shift;
                        // Shift 0 reads "Shift", 1 "Shift, on", and any other state "Caps lock,
                        // on".
                        label = state != 0 ? state != 1 ? "Caps lock, on" : "Shift, on" : "Shift";
                        break;
                    }
                    case 2:
                        label = "Delete";
                        break;
                    case 3: {
                        // enterIcon ordinals 0 to 4 read Return, Search, Send, Go and Done.
                        int icon = enterIcon.ordinal();
                        if (icon != 0) {
                            if (icon != 1) {
                                if (icon != 2) {
                                    if (icon != 3) {
                                        if (icon != 4) {
                                            throw new NoWhenBranchMatchedException();
                                        }
                                        label = "Done";
                                        break;
                                    }
                                    label = "Go";
                                    break;
                                }
                                label = "Send";
                                break;
                            }
                            label = "Search";
                            break;
                        }
                        label = "Return";
                        break;
                    }
                    case 4:
                        if (spaceLabel.length() == 0) {
                            break;
                        }
                        label = "Space, " + spaceLabel;
                        break;
                    case 5:
                        label = "Symbols";
                        break;
                    case 6:
                        label = "More symbols";
                        break;
                    case 7:
                        label = "Letters";
                        break;
                    case 8:
                        label = "Emoji";
                        break;
                    case 9:
                        label = "Switch language";
                        break;
                    case 10: {
                        KeyAction action = key.action;
                        if (action != null) {
                            label = action.label;
                            // Modifier keys add their state, using the same ordinal-to-modifier
                            // mapping as drawKey: 1 adds ", on" and 2 adds ", locked".
                            if (action.keyCode == 0) {
                                int actionOrdinal = action.ordinal();
                                int state;
                                if (actionOrdinal != 2) {
                                    if (actionOrdinal != 3) {
                                        state = this.fn;
                                    } else {
                                        state = alt;
                                    }
                                } else {
                                    state = ctrl;
                                }
                                if (state != 1) {
                                    if (state == 2) {
                                        label = label + ", locked";
                                    }
                                } else {
                                    label = label + ", on";
                                }
                            }
                        } else {
                            label = null;
                        }
                        if (label == null) {
                            label = "";
                        }
                        break;
                    }
                    case 11:
                        label = "Alt code digit " + text;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                result.add(new LabelSpec(id, left, top, right, bottom, label));
                id = nextId;
            }
        }
        return result;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clears all touches and timers, removes the logo tick and resets logoAnimating, so the
        // next draw after reattaching can schedule ticks again.
        super.onDetachedFromWindow();
        clearPressedKeys(false);
        handler.removeCallbacks(logoTicker);
        logoAnimating = false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Draw order: background and optional image, the tools row, the strip (shifted below the
        // tools row), every key, then a popup or preview, and glide trails on top.
        canvas.drawColor(this.theme.background);
        Bitmap image = this.theme.image;
        if (image != null) {
            int width = getWidth();
            int height = getHeight();
            Theme current = this.theme;
            BackgroundImages.drawCropped(canvas, image, width, height, current.tint, current.crop);
        }
        boolean strip = showStrip;
        Paint fill = keyPaint;
        Paint stroke = strokePaint;
        RectF rect = this.rect;
        Path path = this.path;
        float radius = cornerRadius;
        TextPaint text = labelPaint;
        float dp = density;
        if (strip) {
            List items = getToolbarItems();
            float stripHeight = getStripHeight();
            float two = 2;
            float stripCenter = stripHeight / two;
            ArrayList itemList = (ArrayList) items;
            int size = itemList.size();
            int i = 0;
            // Toolbar row: settings, clipboard and microphone.
            while (i < size) {
                // Tool buttons are centred in the tools row; each draws a pressed circle while a
                // touch is on it.
                HitRegion region = (HitRegion) itemList.get(i);
                i++;
                float centerX = (region.left + region.right) / two;
                int kind = region.kind;
                if (kind != 1) {
                    if (kind != 2) {
                        // Microphone: an accent circle while listening, a pressed circle while
                        // touched, and an icon made of a filled capsule, an open arc, a stand and
                        // a base.
                        if (kind == 3) {
                            float centerY = getToolsHeight() / two;
                            boolean pressed = isPointerOn(region);
                            boolean active = this.listening;
                            if (active || pressed) {
                                fill.setColor(active ? this.theme.accent : this.theme.pressed);
                                canvas.drawCircle(centerX, centerY, 19 * dp, fill);
                            }
                            int color;
                            if (this.listening) {
                                color = this.theme.onAccent;
                            } else if (pressed) {
                                color = this.theme.text;
                            } else {
                                color = this.theme.hint;
                            }
                            float iconSize = dp * 6.4F;
                            fill.setColor(color);
                            stroke.setColor(color);
                            float half = 0.42F * iconSize;
                            rect.set(centerX - half, centerY - 1.45F * iconSize, centerX + half, 0.2F * iconSize + centerY);
                            canvas.drawRoundRect(rect, half, half, fill);
                            float arcHalf = 0.86F * iconSize;
                            float arcBottom = 0.75F * iconSize + centerY;
                            rect.set(centerX - arcHalf, centerY - 0.95F * iconSize, arcHalf + centerX, arcBottom);
                            canvas.drawArc(rect, 0.0F, 180.0F, false, stroke);
                            float standBottom = 1.3F * iconSize + centerY;
                            canvas.drawLine(centerX, arcBottom, centerX, standBottom, stroke);
                            float baseHalf = iconSize * 0.45F;
                            canvas.drawLine(centerX - baseHalf, standBottom, centerX + baseHalf, standBottom, stroke);
                        }
                    } else {
                        float centerY = getToolsHeight() / two;
                        boolean pressed = isPointerOn(region);
                        if (pressed) {
                            fill.setColor(this.theme.pressed);
                            canvas.drawCircle(centerX, centerY, 19 * dp, fill);
                        }
                        float iconSize = 7 * dp;
                        drawToolIcon(canvas, centerX, centerY, iconSize, pressed ? this.theme.text : this.theme.hint);
                    }
                } else {
                    float centerY = getToolsHeight() / two;
                    boolean pressed = isPointerOn(region);
                    if (pressed) {
                        fill.setColor(this.theme.pressed);
                        canvas.drawCircle(centerX, centerY, 19 * dp, fill);
                    }
                    float iconSize = 6.2F * dp;
                    stroke.setColor(pressed ? this.theme.text : this.theme.hint);
                    float strokeWidth = stroke.getStrokeWidth();
                    stroke.setStrokeWidth(3.4F * dp);
                    stroke.setStrokeCap(Paint.Cap.BUTT);
                    // Eight gear teeth.
                    for (int tooth = 0; tooth < 8; tooth++) {
                        // Eight teeth spaced a quarter of pi (45°) apart, each a butt-capped
                        // stroke from 1× to 1.5× the icon radius. Cap and width are set back
                        // afterwards.
                        double angle = tooth * 0.7853981633974483;
                        float cos = (float) Math.cos(angle);
                        float sin = (float) Math.sin(angle);
                        float dx = cos * iconSize;
                        float dy = sin * iconSize;
                        canvas.drawLine(centerX + dx, centerY + dy, dx * 1.5F + centerX, dy * 1.5F + centerY, stroke);
                    }
                    stroke.setStrokeCap(Paint.Cap.ROUND);
                    stroke.setStrokeWidth(dp * 2.6F);
                    canvas.drawCircle(centerX, centerY, iconSize * 0.95F, stroke);
                    stroke.setStrokeWidth(strokeWidth);
                    canvas.drawCircle(centerX, centerY, 0.32F * iconSize, stroke);
                }
            }
            // The strip is drawn from y 0 after translating down by the tools height, and restore
            // undoes this once the strip is done.
            canvas.save();
            canvas.translate(0.0F, getToolsHeight());
            String query = emojiQuery;
            if (query != null) {
                // Search field: a magnifier, the query or a placeholder in the hint color, and a
                // caret after non-empty text.
                float iconX = 22 * dp;
                stroke.setColor(this.theme.hint);
                float offset = two * dp;
                canvas.drawCircle(iconX - offset, stripCenter - offset, dp * 5.5F, stroke);
                float handleEnd = 6.5F * dp;
                canvas.drawLine(offset + iconX, offset + stripCenter, iconX + handleEnd, handleEnd + stripCenter, stroke);
                text.setTypeface(Typeface.DEFAULT);
                text.setTextSize(dp * 16.5F);
                text.setTextAlign(Paint.Align.LEFT);
                text.setColor(query.length() == 0 ? this.theme.hint : this.theme.text);
                // The text gets 36% of the width minus 44 dp and is truncated at the start, so the
                // most recent characters stay visible.
                CharSequence shown = TextUtils.ellipsize(query.length() == 0 ? "Search emoji" : query, text,
                        getWidth() * 0.36F - 44 * dp, TextUtils.TruncateAt.START);
                int length = shown.length();
                float textX = 36 * dp;
                canvas.drawText(shown, 0, length, textX, textBaselineY(stripCenter), text);
                if (query.length() > 0) {
                    float caretX = text.measureText(shown, 0, shown.length()) + textX + offset;
                    fill.setColor(this.theme.accent);
                    float caretHalf = 10 * dp;
                    canvas.drawRect(caretX, stripCenter - caretHalf, dp * 1.5F + caretX, caretHalf + stripCenter, fill);
                }
                text.setTextAlign(Paint.Align.CENTER);
                // An empty result for a non-empty query shows a message where the chips would be.
                if (query.length() > 0 && ((List) suggestionWords).isEmpty()) {
                    text.setColor(this.theme.hint);
                    text.setTextSize(14.5F * dp);
                    canvas.drawText("No emoji found", getWidth() * 0.64F, textBaselineY(stripCenter), text);
                }
            }
            // Counts suggestion regions, so the voice message below shows only when no suggestion
            // is laid out.
            int wordCount;
            if (itemList.isEmpty()) {
                wordCount = 0;
            } else {
                int count = itemList.size();
                wordCount = 0;
                int n = 0;
                while (n < count) {
                    Object item = itemList.get(n);
                    n++;
                    if (((HitRegion) item).kind == 0) {
                        wordCount++;
                    }
                }
            }
            int count = itemList.size();
            int n = 0;
            // Suggestion strip row.
            while (n < count) {
                HitRegion region = (HitRegion) itemList.get(n);
                n++;
                float left = region.left;
                int index = region.index;
                float right = region.right;
                float centerX = (left + right) / two;
                boolean pressed = isPointerOn(region);
                int kind = region.kind;
                if (kind != 0) {
                    Typeface medium = mediumTypeface;
                    switch (kind) {
                        case 4: {
                            if (pressed) {
                                fill.setColor(this.theme.pressed);
                                canvas.drawCircle(centerX, stripCenter, 20 * dp, fill);
                            }
                            text.setTypeface(Typeface.DEFAULT);
                            text.setTextSize(24 * dp);
                            text.setColor(this.theme.text);
                            canvas.drawText((String) ((List) suggestionWords).get(index), centerX, textBaselineY(stripCenter), text);
                            break;
                        }
                        case 5: {
                            if (pressed) {
                                fill.setColor(this.theme.pressed);
                                canvas.drawCircle(centerX, stripCenter, 19 * dp, fill);
                            }
                            Theme current = this.theme;
                            stroke.setColor(pressed ? current.text : current.hint);
                            float half = dp * 5.5F;
                            float crossLeft = centerX - half;
                            float crossRight = centerX + half;
                            float crossBottom = half + stripCenter;
                            float crossTop = stripCenter - half;
                            canvas.drawLine(crossLeft, crossTop, crossRight, crossBottom, stroke);
                            canvas.drawLine(crossLeft, crossBottom, crossRight, crossTop, stroke);
                            break;
                        }
                        case 6: {
                            Theme current = this.theme;
                            // Tools toggle: a round button whose chevron flips direction with
                            // toolsOpen by negating the tip offset.
                            fill.setColor(pressed ? current.pressed : current.functionKey);
                            if (this.theme.image != null && !pressed) {
                                fill.setColor(fill.getColor() & 0xffffff | this.theme.keyAlpha << 24);
                            }
                            canvas.drawCircle(centerX, stripCenter, 15 * dp, fill);
                            stroke.setColor(this.theme.text);
                            float halfWidth = 5 * dp;
                            float tip = dp * 2.6F;
                            if (!this.toolsOpen) {
                                tip = -tip;
                            }
                            path.rewind();
                            float baseY = stripCenter - tip;
                            path.moveTo(centerX - halfWidth, baseY);
                            path.lineTo(centerX, tip + stripCenter);
                            path.lineTo(centerX + halfWidth, baseY);
                            canvas.drawPath(path, stroke);
                            break;
                        }
                        // Status text: a title, an optional glyph, then the note in the hint
                        // color, cut to the room left and omitted when there are 24 dp or less.
                        case 7: {
                            StripStatus current = this.status;
                            if (current != null) {
                                String title = current.lead;
                                if (pressed && current.tappable) {
                                    fill.setColor(this.theme.pressed);
                                    rect.set(two * dp + left, 5 * dp, right - 4 * dp, getStripHeight() - 3 * dp);
                                    canvas.drawRoundRect(rect, radius, radius, fill);
                                }
                                float padding = 8 * dp;
                                float textX = padding + left;
                                text.setTextAlign(Paint.Align.LEFT);
                                text.setTypeface(medium);
                                text.setTextSize(dp * 15.5F);
                                text.setColor(this.theme.text);
                                String detail = current.note;
                                String icon = current.glyph;
                                canvas.drawText(title, textX, textBaselineY(stripCenter), text);
                                float titleWidth = text.measureText(title);
                                float spacing = 12 * dp;
                                float nextX = titleWidth + spacing + textX;
                                if (icon.length() > 0) {
                                    text.setTypeface(Typeface.DEFAULT);
                                    text.setTextSize(23 * dp);
                                    canvas.drawText(icon, nextX, textBaselineY(stripCenter), text);
                                    nextX += text.measureText(icon) + spacing;
                                }
                                float room = right - padding - nextX;
                                if (detail.length() > 0 && room > 24 * dp) {
                                    text.setTypeface(Typeface.DEFAULT);
                                    text.setTextSize(13 * dp);
                                    text.setColor(this.theme.hint);
                                    CharSequence shown = TextUtils.ellipsize(detail, text, room,
                                            TextUtils.TruncateAt.END);
                                    canvas.drawText(shown, 0, shown.length(), nextX, textBaselineY(stripCenter), text);
                                }
                                text.setTextAlign(Paint.Align.CENTER);
                            }
                            break;
                        }
                        case 8: {
                            StripStatus current = this.status;
                            if (current != null) {
                                boolean on = current.actionOn;
                                Theme colors = this.theme;
                                // Status action pill: pressed color, accent when on, otherwise the
                                // function-key color with image-theme alpha.
                                fill.setColor(pressed ? colors.pressed : on ? colors.accent : colors.functionKey);
                                if (this.theme.image != null && !pressed && !on) {
                                    int rgb = fill.getColor() & 0xffffff;
                                    fill.setColor(this.theme.keyAlpha << 24 | rgb);
                                }
                                float half = 15 * dp;
                                rect.set(two * dp + left, stripCenter - half, right - 8 * dp, half + stripCenter);
                                canvas.drawRoundRect(rect, half, half, fill);
                                text.setTypeface(medium);
                                text.setTextSize(13 * dp);
                                text.setColor(on && !pressed ? this.theme.onAccent : this.theme.text);
                                canvas.drawText(current.action, rect.centerX(), textBaselineY(stripCenter), text);
                            }
                            continue;
                        }
                        default:
                            break;
                    }
                } else {
                    Suggestions state = suggestions;
                    boolean replacesText = state.replacesText;
                    boolean wide = replacesText || index == state.wideIndex;
                    boolean putBack = index == state.putBackIndex;
                    boolean clipSlot = index == state.pasteIndex || putBack;
                    // Dividers around the first slot.
                    if (index == 0 && !replacesText && !state.allEmoji && !clipSlot && state.emojiIndex != 0) {
                        // Dividers use the hint color at alpha 60 and are 1 dp wide at both edges
                        // of slot 0; alpha is set back to 255 for later fills.
                        fill.setColor(this.theme.hint);
                        fill.setAlpha(60);
                        float dividerLeft = region.left;
                        float half = 9 * dp;
                        float dividerTop = stripCenter - half;
                        float dividerBottom = half + stripCenter;
                        canvas.drawRect(dividerLeft, dividerTop, dividerLeft + dp, dividerBottom, fill);
                        float dividerRight = region.right;
                        canvas.drawRect(dividerRight, dividerTop, dividerRight + dp, dividerBottom, fill);
                        fill.setAlpha(255);
                    }
                    if (pressed) {
                        fill.setColor(this.theme.pressed);
                        float inset = 4 * dp;
                        rect.set(inset + left, 5 * dp, right - inset, getStripHeight() - 3 * dp);
                        canvas.drawRoundRect(rect, radius, radius, fill);
                    }
                    String word = (String) suggestions.words.get(index);
                    Suggestions latest = suggestions;
                    boolean emoji = index == latest.emojiIndex || latest.allEmoji;
                    // The primary suggestion is bold. Emoji use 22 dp, wide or replacing slots 15
                    // dp and the rest 16.5 dp, and only slot 0, emoji and wide slots use the full
                    // text color.
                    text.setTypeface(index == latest.primaryIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    text.setTextSize((emoji ? 22.0F : wide ? 15.0F : 16.5F) * dp);
                    text.setColor(index != 0 && !emoji && !wide ? this.theme.hint : this.theme.text);
                    float iconRoom;
                    if (clipSlot) {
                        iconRoom = 24 * dp;
                    } else {
                        iconRoom = 0.0F;
                    }
                    // Clipboard text is cut at the end, wide slots in the middle and words at the
                    // start. Clipboard slots also leave 24 dp for their icon.
                    CharSequence shown = TextUtils.ellipsize(word, text, right - left - 16 * dp - iconRoom,
                            clipSlot ? TextUtils.TruncateAt.END
                            : wide ? TextUtils.TruncateAt.MIDDLE : TextUtils.TruncateAt.START);
                    int length = shown.length();
                    // The text is shifted right by half the icon room, and the icon sits 15 dp
                    // left of where the text starts.
                    float textX = iconRoom / two + centerX;
                    canvas.drawText(shown, 0, length, textX, textBaselineY(stripCenter), text);
                    if (clipSlot) {
                        float iconX = textX - text.measureText(shown, 0, shown.length()) / two - 15 * dp;
                        if (putBack) {
                            // Circular "undo" arrow.
                            float arcRadius = dp * 6.2F;
                            // An arc of 300° from -150°, with an arrowhead drawn at the start of
                            // the arc.
                            stroke.setColor(this.theme.text);
                            rect.set(iconX - arcRadius, stripCenter - arcRadius, iconX + arcRadius, stripCenter + arcRadius);
                            canvas.drawArc(rect, -150.0F, 300.0F, false, stroke);
                            double startAngle = Math.toRadians(-150.0);
                            float endX = (float) Math.cos(startAngle) * arcRadius + iconX;
                            float endY = (float) Math.sin(startAngle) * arcRadius + stripCenter;
                            path.rewind();
                            float arrow = arcRadius * 0.95F;
                            path.moveTo(endX - 0.15F * arcRadius, endY - arrow);
                            path.lineTo(endX, endY);
                            path.lineTo(endX + arrow, endY - arcRadius * 0.1F);
                            canvas.drawPath(path, stroke);
                        } else {
                            drawToolIcon(canvas, iconX, stripCenter, dp * 5.6F, this.theme.text);
                        }
                    }
                }
            }
            // The voice message appears only when there is no search, no suggestion and no status
            // in the strip.
            if (query == null && wordCount == 0 && this.status == null) {
                String message = this.voiceMessage;
                if (message != null) {
                    text.setTypeface(Typeface.DEFAULT);
                    text.setTextSize(dp * 15.5F);
                    text.setColor(this.theme.hint);
                    CharSequence shown = TextUtils.ellipsize(message, text, getWidth() - 110 * dp,
                            TextUtils.TruncateAt.END);
                    canvas.drawText(shown, 0, shown.length(), getWidth() / 2.0F, textBaselineY(stripCenter), text);
                }
            }
            canvas.restore();
        }
        // A key looks pressed while any touch is on it. Handled touches do not count, except on
        // shift, which is handled at press but should still look held.
        Iterator rows = this.layout.rows.iterator();
        TouchState previewTouch = null;
        SparseArray<TouchState> pointers = this.pointers;
        while (rows.hasNext()) {
            for (KeyDef key : (List<KeyDef>) ((KeyRow) rows.next()).keys) {
                int size = pointers.size();
                boolean pressed = false;
                for (int i = 0; i < size; i++) {
                    TouchState state = pointers.valueAt(i);
                    if (state.key == key) {
                        // When several touches are on character keys, the last one found provides
                        // the preview or popup.
                        if (state.handled && key.type != KeyType.SHIFT) {
                            continue;
                        }
                        if (key.type == KeyType.CHAR) {
                            previewTouch = state;
                        }
                        pressed = true;
                    }
                }
                drawKey(canvas, key, pressed);
            }
        }
        PopupStrip popup;
        // A long-press popup replaces the plain preview; the preview appears only when previews
        // are on.
        if (previewTouch != null) {
            popup = previewTouch.popup;
        } else {
            popup = null;
        }
        float popupHeight = this.popupHeight;
        if (popup != null) {
            float cellWidth = popup.cellWidth;
            float top = popup.top;
            float left = popup.left;
            List options = popup.options;
            float right = options.size() * cellWidth + left;
            drawPopupBackground(canvas, popup.left, popup.top, right, popup.top + popupHeight);
            text.setTypeface(resolveKeyTypeface(this));
            text.setTextSize(23 * dp);
            Iterator optionIterator = options.iterator();
            int i = 0;
            while (optionIterator.hasNext()) {
                int next = i + 1;
                String option = (String) optionIterator.next();
                float cellLeft = i * cellWidth + left;
                if (i == popup.selected) {
                    fill.setColor(this.theme.accent);
                    float inset = 3 * dp;
                    rect.set(inset + cellLeft, inset + top, cellLeft + cellWidth - inset, top + popupHeight - inset);
                    canvas.drawRoundRect(rect, radius, radius, fill);
                }
                text.setColor(i == popup.selected ? this.theme.onAccent : this.theme.text);
                float two = 2;
                canvas.drawText(option, cellWidth / two + cellLeft, textBaselineY(popupHeight / two + top), text);
                i = next;
            }
        } else if (previewTouch != null && this.previews) {
            KeyDef key = previewTouch.key;
            float keyLeft = key.left;
            float keyRight = key.right;
            float two = 2;
            float centerX = (keyLeft + keyRight) / two;
            // The preview is the key widened by 3 dp on each side, kept 1 dp inside the view, and
            // raised one popup height minus the label inset, but never above y 0.
            float halfWidth = 3 * dp + (keyRight - keyLeft) / two;
            float left = centerX - halfWidth;
            if (left < dp) {
                left = dp;
            }
            float right = centerX + halfWidth;
            float maxRight = getWidth() - dp;
            if (right > maxRight) {
                right = maxRight;
            }
            float top = key.top - popupHeight + labelInset;
            if (top < 0.0F) {
                top = 0.0F;
            }
            drawPopupBackground(canvas, left, top, right, top + popupHeight);
            text.setTypeface(resolveKeyTypeface(this));
            text.setColor(this.theme.text);
            text.setTextSize(28 * dp);
            canvas.drawText(displayLabel(key, key.label), (left + right) / two, textBaselineY(popupHeight / two + top), text);
        }
        // Glide trails.
        int size = pointers.size();
        // Glide trails are drawn only for unfinished gliding touches, 7 dp wide in the accent
        // color at alpha 150, and the stroke is restored afterwards.
        for (int i = 0; i < size; i++) {
            TouchState state = pointers.valueAt(i);
            if (state.gliding && !state.handled) {
                ArrayList trail = state.trail;
                path.rewind();
                path.moveTo(((Number) trail.get(0)).floatValue(), ((Number) trail.get(1)).floatValue());
                IntProgression range = RangesKt.until(2, trail.size());
                int first = range.getFirst();
                int last = range.getLast();
                int step;
                if (range.getStep() > 0) {
                    step = 2;
                } else {
                    step = -2;
                }
                // Walks indices 2, 4, … up to the last x position and adds a segment to each x, y
                // pair; a one-point trail adds none.
                int end = new IntProgression(first, last, step).getLast();
                if (step > 0 && first <= end || step < 0 && end <= first) {
                    while (true) {
                        path.lineTo(((Number) trail.get(first)).floatValue(), ((Number) trail.get(first + 1)).floatValue());
                        if (first == end) {
                            break;
                        }
                        first += step;
                    }
                }
                float strokeWidth = stroke.getStrokeWidth();
                stroke.setStrokeWidth(7 * dp);
                stroke.setColor(this.theme.accent);
                stroke.setAlpha(150);
                canvas.drawPath(path, stroke);
                stroke.setAlpha(255);
                stroke.setStrokeWidth(strokeWidth);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent; height is the rows plus the head, the gap and the bottom
        // padding. With 4 rows of 162 px at density 3, tools closed: 648 + 132 + 9 + 15 = 804 px.
        float top = this.getHeadHeight() + this.gap;
        float h = this.layout.rowCount * this.rowHeight + top + this.bottomPadding;

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = (int) h;
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        // A new size drops the cached strip regions and repositions the keys.
        this.toolbarCache = null;
        this.updateKeyRows();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Masked actions: 0 and 5 (ACTION_DOWN, ACTION_POINTER_DOWN) start a touch, 2 moves, 1 and
        // 6 (ACTION_UP, ACTION_POINTER_UP) end one, and 3 cancels all. Every event is consumed.
        int action = event.getActionMasked();
        KeyRepeatTask runnable = this.repeatRunnable;
        Handler handler = this.handler;
        KeyRepeatTask longPress = this.longPressRunnable;
        SparseArray<TouchState> pointers = this.pointers;

        down: {
            if (action != 0) {
                KeyType space = KeyType.SPACE;
                KeyType character = KeyType.CHAR;
                if (action != 1) {
                    if (action == 2) {
                        // ACTION_MOVE
                        int pointerCount = event.getPointerCount();
                        for (int ptIdx = 0; ptIdx < pointerCount; ptIdx++) {
                            int pointerId = event.getPointerId(ptIdx);
                            float x = event.getX(ptIdx);
                            float y = event.getY(ptIdx);
                            TouchState tx = pointers.get(pointerId);
                            // Touches already handled ignore moves.
                            if (tx != null && !tx.handled) {
                                tx.lastX = x;
                                tx.lastY = y;
                                PopupStrip popup = tx.popup;
                                if (popup != null) {
                                    // Popup selection follows the finger by cell, clamped to the
                                    // options: with left 100, cells 80 wide and x 270, cell 2 is
                                    // chosen.
                                    int nextSelection = RangesKt.coerceIn((int) ((x - popup.left) / popup.cellWidth), 0,
                                            popup.options.size() - 1);
                                    if (nextSelection != popup.selected) {
                                        popup.selected = nextSelection;
                                        this.invalidate();
                                    }
                                } else if (tx.region == null) {
                                    // Glide tracking applies only to key touches that began a
                                    // trail; strip touches never glide.
                                    ArrayList samples = tx.trail;
                                    boolean swiping;
                                    if (samples == null) {
                                        swiping = false;
                                    } else {
                                        float distanceX = x - ((Number) samples.get(samples.size() - 2)).floatValue();
                                        float delta = (float) Math.hypot(distanceX,
                                                y - ((Number) samples.get(samples.size() - 1)).floatValue());
                                        // Moves under 2 dp add no sample, so jitter neither grows
                                        // the trail nor counts toward the glide distance.
                                        if (delta < 2 * this.density) {
                                            swiping = tx.gliding;
                                        } else {
                                            samples.add(Float.valueOf(x));
                                            samples.add(Float.valueOf(y));
                                            float total = tx.trailLength += delta;
                                            // Gliding starts after 1.3 key widths of travel (130
                                            // px with 100 px keys). The key is cleared so release
                                            // takes the glide path, and pending timers are
                                            // cancelled.
                                            if (!tx.gliding && total > this.keyWidth * 1.3F) {
                                                tx.gliding = true;
                                                tx.key = null;
                                                this.cancelPendingActions();
                                            }
                                            if (tx.gliding) {
                                                this.invalidate();
                                            }
                                            swiping = tx.gliding;
                                        }
                                    }
                                    if (!swiping) {
                                        // Only touches that are not gliding react to their key
                                        // here.
                                        KeyDef key = tx.key;
                                        if (key != null) {
                                            int ordinal = key.type.ordinal();
                                            if (ordinal != 0) {
                                                if (ordinal != 2) {
                                                    if (ordinal != 4) {
                                                        // A repeating action key stops repeating, and its
                                                        // touch is dropped, once the finger leaves the key.
                                                        if (ordinal == 10 && pendingRepeatKey != null && this.keyAt(x, y) != key) {
                                                            handler.removeCallbacks(runnable);
                                                            pendingRepeatKey = null;
                                                            tx.handled = true;
                                                            this.invalidate();
                                                        }
                                                    } else {
                                                        // Space bar: sliding moves the cursor.
                                                        if (!tx.cursorSliding && Math.abs(x - tx.startX) > 24 * this.density) {
                                                            // The slide starts 24 dp from where the finger went
                                                            // down and cancels any pending long press, so a
                                                            // slide is never also a long press.
                                                            tx.cursorSliding = true;
                                                            tx.cursorX = x;
                                                            this.cancelPendingActions();
                                                        }
                                                        if (tx.cursorSliding) {
                                                            float startX = tx.cursorX;
                                                            // Each 11 dp of travel is one cursor step. cursorX
                                                            // advances by whole steps only, so the remainder
                                                            // carries over: at density 3 (33 px steps), 80 px
                                                            // gives 2 steps and cursorX moves 66 px.
                                                            int horizontalSteps = (int) ((x - startX) / (11 * this.density));
                                                            if (horizontalSteps != 0) {
                                                                tx.cursorX = horizontalSteps * 11 * this.density + startX;
                                                                if (this.haptics) {
                                                                    // Constant 4 is CLOCK_TICK, a light tick for each
                                                                    // cursor step.
                                                                    this.performHapticFeedback(4);
                                                                }
                                                                tx.cursorMoved = true;
                                                                KeyboardListener lis = this.listener;
                                                                if (lis != null) {
                                                                    KeyboardService service = (KeyboardService) lis;
                                                                    service.tapHistory.flush();
                                                                    if (service.searchQuery == null) {
                                                                        InputConnection connection = service.getCurrentInputConnection();
                                                                        if (connection != null) {
                                                                            service.lastCorrection = null;
                                                                            service.lastPick = null;
                                                                            service.autoSpaceText = null;
                                                                            service.pendingBigram = null;
                                                                            service.lastRevert = null;
                                                                            service.afterPick = false;
                                                                            long uptime = SystemClock.uptimeMillis();
                                                                            // The selection is read back from the editor only
                                                                            // after 300 ms without a local key press; otherwise
                                                                            // the locally tracked positions are trusted.
                                                                            if (uptime - service.lastKeyPressTime > 300L) {
                                                                                service.syncSelection(connection);
                                                                            }
                                                                            int stepCount = Math.abs(horizontalSteps);
                                                                            CharSequence sampleText;
                                                                            if (service.selectionStart >= 0 && service.selectionEnd >= 0) {
                                                                                if (horizontalSteps < 0) {
                                                                                    // Reads enough text for the steps: 2 steps read 32
                                                                                    // characters in the direction of travel.
                                                                                    sampleText = connection.getTextBeforeCursor(stepCount * 12 + 8, 0);
                                                                                } else {
                                                                                    sampleText = connection.getTextAfterCursor(stepCount * 12 + 8, 0);
                                                                                }
                                                                            } else {
                                                                                sampleText = null;
                                                                            }
                                                                            if (sampleText == null) {
                                                                                // Without a known selection, DPAD left (21) or right
                                                                                // (22) key events move the cursor once per step.
                                                                                int keyCode = horizontalSteps < 0 ? 21 : 22;
                                                                                for (int move = 0; move < stepCount; move++) {
                                                                                    service.sendDownUpKeyEvents(keyCode);
                                                                                }
                                                                            } else {
                                                                                // Step by whole characters (grapheme clusters).
                                                                                BreakIterator breaks = BreakIterator.getCharacterInstance();
                                                                                // Steps are counted in character clusters, so an
                                                                                // emoji or an accented sequence counts as one step.
                                                                                breaks.setText(sampleText.toString());
                                                                                int target;
                                                                                if (horizontalSteps < 0) {
                                                                                    int position = sampleText.length();
                                                                                    for (int move = 0; move < stepCount; move++) {
                                                                                        if (position > 0) {
                                                                                            int previous = breaks.preceding(position);
                                                                                            position = previous != -1 ? previous : 0;
                                                                                        }
                                                                                    }
                                                                                    // Moving left lands before the selection start:
                                                                                    // selection at 50, 32 characters read and 3
                                                                                    // characters stepped back gives a target of 47.
                                                                                    // Moving right goes past the selection end.
                                                                                    target = Math.min(service.selectionStart, service.selectionEnd)
                                                                                            - (sampleText.length() - position);
                                                                                } else {
                                                                                    int position = 0;
                                                                                    for (int move = 0; move < stepCount; move++) {
                                                                                        if (position < sampleText.length()) {
                                                                                            int next = breaks.following(position);
                                                                                            position = next != -1 ? next : sampleText.length();
                                                                                        }
                                                                                    }
                                                                                    target = Math.max(service.selectionStart, service.selectionEnd) + position;
                                                                                }
                                                                                connection.setSelection(target, target);
                                                                                service.selectionStart = target;
                                                                                service.selectionEnd = target;
                                                                                service.lastKeyPressTime = uptime;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if (tx.verticalCursor) {
                                                            float verticalStart = tx.cursorY;
                                                            float row = this.rowHeight;
                                                            // Vertical moves, when enabled on the touch, step
                                                            // every 0.7 rows, and cursorY advances by whole
                                                            // steps.
                                                            int verticalSteps = (int) ((y - verticalStart) / (row * 0.7F));
                                                            if (verticalSteps != 0) {
                                                                tx.cursorY = verticalSteps * 0.7F * row + verticalStart;
                                                                if (this.haptics) {
                                                                    this.performHapticFeedback(4);
                                                                }
                                                                tx.cursorMoved = true;
                                                                KeyboardListener lis = this.listener;
                                                                if (lis != null) {
                                                                    KeyboardService service = (KeyboardService) lis;
                                                                    // Vertical steps act only in text fields with the
                                                                    // 0x20000 flag, TYPE_TEXT_FLAG_MULTI_LINE.
                                                                    if (service.searchQuery == null && service.isTextField
                                                                            && (service.editorInfo.inputType & 0x20000) != 0) {
                                                                        service.lastCorrection = null;
                                                                        service.lastPick = null;
                                                                        service.autoSpaceText = null;
                                                                        service.pendingBigram = null;
                                                                        service.lastRevert = null;
                                                                        service.afterPick = false;
                                                                        // Sends DPAD up (19) or down (20) once per step.
                                                                        int keyCode = verticalSteps < 0 ? 19 : 20;
                                                                        int stepCount = Math.abs(verticalSteps);
                                                                        for (int move = 0; move < stepCount; move++) {
                                                                            service.sendDownUpKeyEvents(keyCode);
                                                                        }
                                                                        // Zeroing lastKeyPressTime makes the next horizontal
                                                                        // step read the selection from the editor again,
                                                                        // because up and down moves are not tracked locally.
                                                                        service.lastKeyPressTime = 0L;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Delete key: sliding left selects text to delete.
                                                    float keyTop = key.top;
                                                    float row = this.rowHeight;
                                                    boolean verticalHold;
                                                    // The slide is accepted within one row above or
                                                    // below the delete key.
                                                    if (y > keyTop - row && y < key.bottom + row) {
                                                        verticalHold = true;
                                                    } else {
                                                        verticalHold = false;
                                                    }
                                                    // A slide starts once the finger is 0.3 key widths
                                                    // left of the key and in the band; the repeat-delete
                                                    // timer stops then.
                                                    if (!tx.deleteSliding && verticalHold && x < key.left - this.keyWidth * 0.3F) {
                                                        tx.deleteSliding = true;
                                                        handler.removeCallbacks(longPress);
                                                    }
                                                    if (tx.deleteSliding) {
                                                        float keyLeft = key.left;
                                                        int steps;
                                                        if (x >= keyLeft) {
                                                            steps = 0;
                                                        } else {
                                                            // One step per 0.6 key widths, starting at 1 once
                                                            // left of the key: with 100 px keys, left edge 900
                                                            // and x 760, the count is 140 / 60 = 2, so 3 steps.
                                                            steps = (int) ((keyLeft - x) / (this.keyWidth * 0.6F)) + 1;
                                                        }
                                                        if (steps != tx.deleteSteps) {
                                                            tx.deleteSteps = steps;
                                                            if (this.haptics) {
                                                                this.performHapticFeedback(4);
                                                            }
                                                            KeyboardListener lis = this.listener;
                                                            if (lis != null) {
                                                                KeyboardService service = (KeyboardService) lis;
                                                                if (service.searchQuery == null && !service.inputBlocked()) {
                                                                    InputConnection connection = service.getCurrentInputConnection();
                                                                    if (connection != null) {
                                                                        // The cursor and up to 600 characters before it are
                                                                        // saved once per slide, so each later step works
                                                                        // from the same snapshot.
                                                                        if (service.savedSelectionText == null) {
                                                                            service.selectionStart = -1;
                                                                            service.syncSelection(connection);
                                                                            int cursor = service.selectionStart;
                                                                            service.savedCursor = cursor >= 0 ? Math.max(cursor, service.selectionEnd)
                                                                                    : -1;
                                                                            CharSequence before = connection.getTextBeforeCursor(600, 0);
                                                                            if (before == null) {
                                                                                before = "";
                                                                            }
                                                                            service.savedSelectionText = before;
                                                                            service.lastCorrection = null;
                                                                            service.lastPick = null;
                                                                            service.autoSpaceText = null;
                                                                            service.pendingBigram = null;
                                                                            service.lastRevert = null;
                                                                            service.afterPick = false;
                                                                        }
                                                                        CharSequence swipeText = service.savedSelectionText;
                                                                        if (swipeText != null) {
                                                                            int end = swipeText.length();
                                                                            // Each step takes one more word back from the
                                                                            // snapshot. The total becomes pendingDeleteCount and
                                                                            // is shown as a selection ending at the saved
                                                                            // cursor.
                                                                            for (int step = 0; step < steps; step++) {
                                                                                end -= KeyboardService.wordDeleteLength(swipeText, end);
                                                                            }
                                                                            int offset = service.pendingDeleteCount = swipeText.length() - end;
                                                                            int swipeEnd = service.savedCursor;
                                                                            if (swipeEnd >= 0) {
                                                                                connection.setSelection(swipeEnd - offset, swipeEnd);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else if (this.keyAt(x, y) != key && (!verticalHold || !(x < key.left))) {
                                                        // Leaving the key without a slide drops the touch:
                                                        // delete stops repeating and the touch is marked
                                                        // handled. Moving left inside the band still counts
                                                        // as a possible slide.
                                                        handler.removeCallbacks(longPress);
                                                        tx.handled = true;
                                                        this.invalidate();
                                                    }
                                                }
                                            } else {
                                                // A character touch slides onto another character or
                                                // space key, which becomes its key and restarts the
                                                // long-press timer; the tap heat still reports the
                                                // key first touched.
                                                KeyDef moved = this.keyAt(x, y);
                                                if (moved != key) {
                                                    KeyType movedType = moved.type;
                                                    if (movedType == character || movedType == space) {
                                                        tx.key = moved;
                                                        this.scheduleLongPress(pointerId, moved);
                                                        this.invalidate();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }
                    if (action == 3) {
                        // ACTION_CANCEL
                        this.clearPressedKeys(false);
                        // Cancel drops every touch and releases held modifiers.
                        return true;
                    }
                    if (action == 5) {
                        // A second finger goes through the same path as the first press.
                        break down;
                    }
                    if (action != 6) {
                        // Other actions, such as hover or outside events, are consumed with no
                        // effect.
                        return true;
                    }
                }
                // ACTION_UP, ACTION_POINTER_UP
                int actionIndex = event.getActionIndex();
                // The lifting pointer's own index, which for POINTER_UP can differ from 0.
                int pointerId = event.getPointerId(actionIndex);
                float x = event.getX(actionIndex);
                float y = event.getY(actionIndex);
                TouchState t = pointers.get(pointerId);
                if (t != null) {
                    // The touch is removed first so the count below reflects the fingers still
                    // down.
                    pointers.remove(pointerId);
                    HitRegion toolTravel = t.region;
                    KeyAction held = t.heldAction;
                    if (held != null) {
                        KeyboardListener lis = this.listener;
                        if (lis != null) {
                            ((KeyboardService) lis).setModifierHeld(held, false);
                        }
                    } else if (toolTravel != null) {
                        // A strip item acts only if the touch was not handled and lifts inside the
                        // head area over the same item.
                        if (!t.handled && y < this.getHeadHeight() && isSameTouch(this.toolbarAt(x, y), toolTravel)) {
                            this.performAction(toolTravel);
                        }
                    } else {
                        KeyDef key = t.key;
                        if (key != null) {
                            KeyType keyType = key.type;
                            // Keys other than characters and space are dropped when released off
                            // the key, unless a delete slide is running; characters and space
                            // commit wherever they lift.
                            if (keyType != character && keyType != space && !t.deleteSliding && this.keyAt(x, y) != key) {
                                t.handled = true;
                            }
                        }
                        this.releasePointer(t);
                    }
                    // Timers are cancelled once the last finger lifts.
                    if (pointers.size() == 0) {
                        this.cancelPendingActions();
                    }
                    this.invalidate();
                    return true;
                }
                return true;
            }
        }
        // ACTION_DOWN, ACTION_POINTER_DOWN
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        // Every touch still down is released before the new one starts, so typing with two fingers
        // completes the first key immediately.
        int activeCount = pointers.size();
        for (int i = 0; i < activeCount; i++) {
            this.releasePointer(pointers.valueAt(i));
        }

        cancelPendingActions();
        TouchState t = new TouchState(x);
        t.lastY = y;
        pointers.put(pointerId, t);

        // Touches below the head, or anywhere while the strip is hidden, go to keys; the rest go
        // to the strip.
        if (!this.showStrip || !(y < this.getHeadHeight())) {
            KeyDef key = this.keyAt(x, y);
            t.key = key;
            t.tapKey = key;
            t.downY = y;

            // The trail starts with the press point; later samples are added on move.
            if (this.glide && this.layout.alphabetic && key.isLetter()) {
                Float[] glidePoint = {x, y};
                t.trail = new ArrayList<>(ArrayUtils.asList2(glidePoint));
            }

            if (this.haptics) {
                // Constant 3 is KEYBOARD_TAP haptic feedback.
                this.performHapticFeedback(3);
            }

            KeyboardListener lis = this.listener;
            if (lis != null) {
                KeyType keyType = key.type;
                ((KeyboardService) lis).playKeyFeedback(keyType);
            }
            // Shift and delete act at once on press, action keys act as modifiers or start a
            // repeat, and every other key only schedules a long press.
            int ordinal = key.type.ordinal();
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 10) {
                        this.scheduleLongPress(pointerId, key);
                    } else {
                        KeyAction keyAction = key.action;
                        if (keyAction != null && keyAction.keyCode == 0) {
                            t.handled = true;
                            t.heldAction = keyAction;
                            KeyboardListener listener = this.listener;
                            if (listener != null) {
                                ((KeyboardService) listener).setModifierHeld(keyAction, true);
                            }
                        } else if (keyAction != null && keyAction.repeatable) {
                            KeyboardListener listener = this.listener;
                            if (listener != null) {
                                ((KeyboardService) listener).onAction(keyAction, 0);
                            }
                            // The repeat is scheduled only if onAction left this touch tracked;
                            // clearPressedKeys, for example through setLayout, can remove it.
                            if (pointers.get(pointerId) == t) {
                                this.pendingRepeatKey = keyAction;
                                this.repeatIndex = 0;
                                handler.postDelayed(runnable, 400L);
                            }
                        }
                    }
                } else {
                    // Tap heat is recorded here at press; recordTapHeat clears tapKey, so release
                    // does not record it again.
                    this.recordTapHeat(t);
                    KeyboardListener listener = this.listener;
                    if (listener != null) {
                        ((KeyboardService) listener).handleBackspace();
                    }
                    this.repeatCount = 0;
                    handler.postDelayed(longPress, 400L);
                }
            } else {
                // Shift acts on press and is marked handled, so its release does nothing.
                this.recordTapHeat(t);
                KeyboardListener listener = this.listener;
                if (listener != null) {
                    KeyType shiftType = KeyType.SHIFT;
                    ((KeyboardService) listener).onKey(shiftType);
                }
                t.handled = true;
            }
            this.invalidate();
            return true;
        }
        HitRegion region = this.toolbarAt(x, y);
        t.region = region;
        // A strip touch with no item under it is handled immediately and does nothing more.
        t.handled = region == null;
        if (region != null && region.kind != 0 && this.haptics) {
            this.performHapticFeedback(3);
        }
        HitRegion toolPress = t.region;
        // Only suggestion words (kind 0) get a long press, after twice longPressDelay but at least
        // 700 ms: 300 gives 700, 500 gives 1000.
        if (toolPress != null) {
            if (toolPress.kind != 0) {
                toolPress = null;
            }
            if (toolPress != null) {
                handler.postDelayed(this.pendingLongPress = new LongPressRunnable(this, pointerId, toolPress),
                        Math.max(2 * this.longPressDelay, 700L));
            }
        }
        this.invalidate();
        return true;
    }

    /**
     * Recomputes keyWidth, positions the rows under the head and rebuilds the optional
     * touch-adjusted tester. With a width of 0 it only clears cachedLayout, so keyAt falls back to
     * the plain rows.
     */
    public final void updateKeyRows() {
        KeyHitTester result = null;
        this.cachedLayout = null;
        if (this.getWidth() == 0) {
            return;
        }
        float availableWidth = this.getWidth();
        float margin = this.sideInset;
        RowLayout rows = this.layout;
        // At width 1080 and density 3 (9 px inset) with 10 columns: (1080 - 18) / 10 = 106.2 px.
        this.keyWidth = (availableWidth - 2 * margin) / rows.columns;
        rows.layout(margin, this.getHeadHeight() + this.gap, this.keyWidth, this.rowHeight);
        MapPair m = this.touch;
        if (m != null) {
            RowLayout current = this.layout;
            LayoutData data = KeyboardUtils.blendTaps(current, m, getOrientation());
            List rowList = current.rows;
            KeyHitTester metrics = new KeyHitTester(current, data);
            Iterator itor = rowList.iterator();
            int rowIndex = 0;
            // The touch-adjusted layout is used only where it differs from the plain one.
            outer: while (itor.hasNext()) {
                // Each row compares its key boundaries, except the last key, with the plain right
                // edges. Rows other than the last also compare their two row boundaries. Any
                // difference of 0.5 px or more keeps the adjusted tester.
                int nextRow = rowIndex + 1;
                KeyRow row = (KeyRow) itor.next();
                int lastKey = row.keys.size() - 1;
                int keyIndex = 0;
                while (true) {
                    if (keyIndex < lastKey) {
                        if (!(Math.abs(metrics.keyBounds[rowIndex][keyIndex] - ((KeyDef) row.keys.get(keyIndex)).right) >= 0.5F)) {
                            keyIndex++;
                            continue;
                        }
                    } else if (rowIndex >= rowList.size() - 1
                            || !(Math.abs(metrics.rowStarts[rowIndex] - metrics.rowEnds[rowIndex]) >= 0.5F)) {
                        rowIndex = nextRow;
                        break;
                    }
                    result = metrics;
                    break outer;
                }
            }
        }
        this.cachedLayout = result;
    }

    /**
     * Letters are uppercased with Locale.US when the layout is alphabetic and shift is positive. A
     * label found inside the two-letter string "ſß", such as ß, keeps its form.
     */
    public final String displayLabel(KeyDef key, String label) {
        if (layout.alphabetic) {
            if (this.shift > 0 && key.isLetter()) {
                if (!StringsKt.contains("\u017f\u00df", label, false)) {
                    Locale l = Locale.US;
                    String uppercase = label.toUpperCase(l);
                    return uppercase;
                }
            }
        }
        return label;
    }

    /**
     * Removes the long-press, delete and repeat runnables; the logo tick is left running.
     */
    public final void cancelPendingActions() {
        Runnable pending = this.pendingLongPress;
        if (pending != null) {
            this.handler.removeCallbacks(pending);
        }
        this.pendingLongPress = null;

        this.handler.removeCallbacks(this.longPressRunnable);
        this.handler.removeCallbacks(this.repeatRunnable);
        this.pendingRepeatKey = null;
    }

    /**
     * Modifier setters also notify accessibility, because key labels announce on and locked
     * states.
     */
    public final void setAlt(int value) {
        if (this.alt != value) {
            this.alt = value;
            this.invalidate();
            this.accessibilityHelper.sendWindowContentChanged();
        }
    }

    /**
     * Clipboard, microphone, status and suggestion changes alter strip regions, so they drop the
     * region cache.
     */
    public final void setClipVisible(boolean value) {
        if (this.clipVisible != value) {
            this.clipVisible = value;
            this.invalidateLayoutCache();
        }
    }

    public final void setCtrl(int value) {
        if (this.ctrl != value) {
            this.ctrl = value;
            this.invalidate();
            this.accessibilityHelper.sendWindowContentChanged();
        }
    }

    public final void setEnterHolds(boolean value) {
        if (this.enterHolds != value) {
            this.enterHolds = value;
            this.invalidate();
        }
    }

    public final void setEnterIcon(ImeAction value) {
        if (this.enterIcon != value) {
            this.enterIcon = value;
            this.invalidate();
        }
    }

    public final void setFn(int value) {
        if (this.fn != value) {
            this.fn = value;
            this.invalidate();
            this.accessibilityHelper.sendWindowContentChanged();
        }
    }

    public final void setGlide(boolean value) {
        this.glide = value;
    }

    public final void setHaptics(boolean value) {
        this.haptics = value;
    }

    public final void setHints(int value) {
        this.hints = value;
        this.invalidate();
    }

    public final void setKeyFont(int value) {
        if (this.keyFont != value) {
            this.keyFont = value;
            this.invalidate();
        }
    }

    /**
     * Touches holding a modifier survive the layout change. A new row count changes the measured
     * height, so only then is a relayout requested.
     */
    public final void setLayout(RowLayout value) {
        this.clearPressedKeys(true);

        boolean sameRowCount = value.rowCount == this.layout.rowCount;
        this.layout = value;

        if (!sameRowCount) {
            this.requestLayout();
        }

        this.updateKeyRows();
        this.invalidate();
        this.accessibilityHelper.sendWindowContentChanged();
    }

    public final void setListener(KeyboardListener value) {
        this.listener = value;
    }

    public final void setListening(boolean value) {
        if (this.listening != value) {
            this.listening = value;
            this.invalidate();
        }
    }

    public final void setLogoPlace(LogoPlace value) {
        if (!Objects.equals(this.logoPlace, value)) {
            this.logoPlace = value;
            this.invalidate();
        }
    }

    public final void setLongPressDelay(long value) {
        this.longPressDelay = value;
    }

    public final void setMicVisible(boolean value) {
        if (this.micVisible != value) {
            this.micVisible = value;
            this.invalidateLayoutCache();
        }
    }

    public final void setPreviews(boolean value) {
        this.previews = value;
    }

    public final void setRowHeight(int value) {
        this.rowHeight = value;
    }

    public final void setShift(int value) {
        if (this.shift != value) {
            this.shift = value;
            this.invalidate();
        }
    }

    public final void setShowStrip(boolean value) {
        this.showStrip = value;
    }

    public final void setSpaceLabel(String value) {
        if (!Objects.equals(this.spaceLabel, value)) {
            this.spaceLabel = value;
            this.invalidate();
            this.accessibilityHelper.sendWindowContentChanged();
        }
    }

    public final void setSpaceLogo(int value) {
        if (this.spaceLogo != value) {
            this.spaceLogo = value;
            this.invalidate();
        }
    }

    public final void setStatus(StripStatus value) {
        if (!Objects.equals(this.status, value)) {
            this.status = value;
            this.invalidateLayoutCache();
        }
    }

    /**
     * Compares by identity, so an equal but new Suggestions object still refreshes the strip.
     */
    public final void setSuggestions(Suggestions value) {
        if (value == this.suggestions) {
            return;
        }
        this.suggestions = value;
        this.invalidateLayoutCache();
    }

    public final void setTaps(Computed value) {
        this.taps = value;
    }

    public final void setTheme(Theme value) {
        this.theme = value;
        this.invalidate();
    }

    /**
     * Opening or closing tools moves every key, so touches are dropped, regions rebuilt, the
     * height remeasured and the keys repositioned right away.
     */
    public final void setToolsOpen(boolean value) {
        if (this.toolsOpen != value) {
            this.toolsOpen = value;
            this.clearPressedKeys(false);
            this.toolbarCache = null;
            this.requestLayout();
            this.updateKeyRows();
            this.invalidate();
            this.accessibilityHelper.sendWindowContentChanged();
        }
    }

    /**
     * A new touch map takes effect at once through updateKeyRows.
     */
    public final void setTouch(MapPair value) {
        this.touch = value;
        this.updateKeyRows();
    }

    public final void setVoiceMessage(String value) {
        if (!Objects.equals(this.voiceMessage, value)) {
            this.voiceMessage = value;
            this.invalidate();
        }
    }

    /**
     * Drops the strip regions so the next read rebuilds them, then redraws and notifies
     * accessibility.
     */
    public final void invalidateLayoutCache() {
        this.toolbarCache = null;
        this.invalidate();
        this.accessibilityHelper.sendWindowContentChanged();
    }

    /**
     * Returns the first item containing x whose row matches y: tool buttons only within the tools
     * row, other items only below it. y is in view coordinates, and null means no item.
     */
    public final HitRegion toolbarAt(float x, float y) {
        ArrayList items = (ArrayList) this.getToolbarItems();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            HitRegion item = (HitRegion) items.get(i);
            if (x >= item.left && x < item.right) {
                boolean toolButton = item.kind == 1
                        || item.kind == 2
                        || item.kind == 3;
                if (toolButton == (y < this.getToolsHeight())) {
                    return item;
                }
            }
        }

        return null;
    }

    /** Lays out the strip and toolbar items; the result is cached until invalidated. */
    public final List<HitRegion> getToolbarItems() {
        Integer hidden = 99;
        Integer two = 2;
        Integer one = 1;
        Integer zero = 0;
        // Regions are returned from the cache until it is cleared; callers must not change the
        // list.
        ArrayList cached = this.toolbarCache;
        if (cached != null) {
            return cached;
        }
        ArrayList items = new ArrayList<>();
        float dp = this.density;
        // One 46 dp segment holds the toggle, close button, settings button and microphone.
        float segment = 46 * dp;
        // Search layout: close at the right edge, then 44 dp chips from 36% of the width until the
        // next one would overlap close. At width 1080 and density 3 that gives four chips from
        // 388.8 to 916.8.
        if (this.emojiQuery != null) {
            items.add(new HitRegion(5, 0, this.getWidth() - segment, this.getWidth()));
            float chipSize = 44 * dp;
            float segmentStart = this.getWidth() * 0.36F;
            int count = ((Collection) this.suggestionWords).size();
            int index = 0;
            while (index < count) {
                float segmentEnd = segmentStart + chipSize;
                if (segmentEnd > this.getWidth() - segment) {
                    break;
                }
                items.add(new HitRegion(4, index, segmentStart, segmentEnd));
                index++;
                segmentStart = segmentEnd;
            }
        } else {
            boolean strip = this.showStrip;
            // Status layout: toggle, the status text across the middle and, when the status has an
            // action label, a 76 dp action button at the right.
            if (strip && this.status != null) {
                items.add(new HitRegion(6, 0, 0.0F, segment));
                StripStatus current = this.status;
                String toggle;
                if (current != null) {
                    toggle = current.action;
                } else {
                    toggle = null;
                }
                float toggleWidth;
                if (toggle != null && toggle.length() != 0) {
                    toggleWidth = 76.0F * dp;
                } else {
                    toggleWidth = 0.0F;
                }
                items.add(new HitRegion(7, 0, segment, this.getWidth() - toggleWidth));
                if (toggleWidth > 0.0F) {
                    items.add(new HitRegion(8, 0, this.getWidth() - toggleWidth, this.getWidth()));
                }
            } else if (strip) {
                List words = this.suggestions.words;
                items.add(new HitRegion(6, 0, 0.0F, segment));
                float endValue = this.getWidth();
                Suggestions state = this.suggestions;
                Iterable order;
                // Slot order across the strip; 99 is an empty slot.
                if (!state.replacesText && !state.allEmoji) {
                    // Plain three-slot order puts word 0 in the middle. When the only emoji is the
                    // last word at index 0 or 1, empty slots push it right: [99, 0, 1] for two
                    // words, [99, 99, 0] for one.
                    if (state.wideIndex < 0 && state.pasteIndex < 0 && state.putBackIndex < 0) {
                        int emojiIndex = state.emojiIndex;
                        if (emojiIndex >= 0 && emojiIndex < 2 && emojiIndex == words.size() - 1) {
                            if (words.size() == 2) {
                                order = ArrayUtils.asList2(new Integer[]{hidden, zero, one});
                            } else {
                                order = ArrayUtils.asList2(new Integer[]{hidden, hidden, zero});
                            }
                        } else {
                            order = ArrayUtils.asList2(new Integer[]{one, zero, two});
                        }
                    } else {
                        // With a wide, paste or put-back slot, the same order keeps only indices
                        // that exist, so no empty cells remain.
                        Iterable candidates = ArrayUtils.asList2(new Integer[]{one, zero, two});
                        ArrayList present = new ArrayList<>();
                        for (Object slot : candidates) {
                            if (((Number) slot).intValue() < words.size()) {
                                present.add(slot);
                            }
                        }
                        order = present;
                    }
                } else {
                    // Replacing or all-emoji suggestions fill the strip in index order.
                    order = CollectionUtils.toList(new IntRange(0, words.size() - 1));
                }
                Suggestions latest = this.suggestions;
                // A paste or put-back text longer than 10 characters gets a double-width cell, as
                // does the wide slot.
                int line = Math.max(latest.pasteIndex, latest.putBackIndex);
                String lineText = (String) CollectionUtils.getOrNull(words, line);
                boolean longEnough = (lineText == null ? "" : lineText).length() > 10;
                ArrayList cellSizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(order, 10));
                for (Number number : (Iterable<Number>) order) {
                    int slot = number.intValue();
                    cellSizes.add(Float.valueOf(slot < words.size() && (slot == this.suggestions.wideIndex || slot == line && longEnough)
                            ? 2.0F : 1.0F));
                }
                float available = endValue - segment;
                int cellCount = cellSizes.size();
                int cellIndex = 0;
                float cellFlexSum = 0.0F;
                while (cellIndex < cellCount) {
                    Object size = cellSizes.get(cellIndex);
                    cellIndex++;
                    cellFlexSum += ((Number) size).floatValue();
                }
                // Cells share the width after the toggle by weight: at width 1080 and density 3
                // there are 942 px, and weights 1, 2, 1 give units of 235.5 px.
                float flexUnit = available / cellFlexSum;
                Iterator cellFlexIt = order.iterator();
                int slotIndex = 0;
                float segmentStart = segment;
                while (cellFlexIt.hasNext()) {
                    int nextIndex = slotIndex + 1;
                    int slot = ((Number) cellFlexIt.next()).intValue();
                    // Empty slots still take their share of width, but get no region.
                    if (slot < words.size()) {
                        items.add(new HitRegion(0, slot, segmentStart,
                                ((Number) cellSizes.get(slotIndex)).floatValue() * flexUnit + segmentStart));
                    }
                    segmentStart += ((Number) cellSizes.get(slotIndex)).floatValue() * flexUnit;
                    slotIndex = nextIndex;
                }
            }
        }

        // Tool buttons are added in every layout while the tools row is shown: settings at the
        // left, clipboard after it when visible, and the microphone at the right.
        if (this.getToolsHeight() > 0.0F) {
            items.add(new HitRegion(1, 0, 0.0F, segment));
            if (this.clipVisible) {
                items.add(new HitRegion(2, 0, segment, 52 * dp + segment));
            }

            if (this.micVisible) {
                items.add(new HitRegion(3, 0, this.getWidth() - segment, this.getWidth()));
            }
        }

        this.toolbarCache = items;
        return items;
    }

    /** Reports where within the key the finger came down, for the touch heat map. */
    public final void recordTapHeat(TouchState state) {
        // tapKey is cleared first, so each touch is reported at most once. Nothing is recorded
        // without a layout label or key id.
        KeyDef key = state.tapKey;
        if (key != null) {
            state.tapKey = null;
            if (this.layout.label.length() != 0 && key.id.length() != 0) {
                Computed taps = this.taps;
                if (taps != null) {
                    RowLayout current = this.layout;
                    String layoutId = current.label;
                    String keyId = key.id;
                    // Key width in tenths of a column, times 5: 1.5 units on a 10-column layout
                    // gives 7.5, rounded to 8.
                    int width = Math.round(key.widthUnits * 10.0F / current.columns * 5);
                    float startX = state.startX;
                    float left = key.left;
                    // The press point as fractions of the key: 0 at the left or top, 1 at the
                    // right or bottom. It can fall outside that range when keyAt clamped the touch
                    // to a key.
                    float relativeX = (startX - left) / (key.right - left);
                    float downY = state.downY;
                    float top = key.top;
                    float relativeY = (downY - top) / (key.bottom - top);
                    TapRecorder recorder = (TapRecorder) taps;
                    KeyboardService service = (KeyboardService) recorder.service;
                    KeyboardView view = (KeyboardView) recorder.view;
                    // Learning must be on and the "tap_heat" preference not turned off.
                    if (service.isLearningEnabled()) {
                        AppPrefs prefs = service.prefs;
                        if (prefs.prefs.getBoolean("tap_heat", true)) {
                            int orientation = view.getOrientation();
                            DictionaryStore personal = service.personalStore;
                            // The personal store is locked while the touch is added, counted as an
                            // edit and a save is requested; nothing is stored until it has loaded.
                            synchronized (personal) {
                                if (personal.isLoaded()) {
                                    personal.store.recordTouch(personal.currentEpochDay(), layoutId, keyId, width, relativeX, relativeY, orientation);
                                    personal.editCount += 1L;
                                    personal.requestSave();
                                }
                            }
                            TapHistory history = service.tapHistory;
                            ArrayList sequence = (ArrayList) history.sequence;
                            ArrayList letters = (ArrayList) history.letters;
                            // Single-letter keys add a sample to the letters list. Other keys,
                            // except shift and backspace, reset sequence, merge it with letters
                            // through addAllTo, then empty letters.
                            if (keyId.length() == 1 && Character.isLetter(keyId.charAt(0))) {
                                letters.add(new TapSample(layoutId, keyId, relativeX, relativeY, orientation));
                                return;
                            }
                            if (!keyId.equals("SHIFT") && !keyId.equals("BACKSPACE")) {
                                sequence.clear();
                                CollectionUtils.addAllTo(letters, sequence);
                                letters.clear();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
