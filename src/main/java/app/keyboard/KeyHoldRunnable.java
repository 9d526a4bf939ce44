package app.keyboard;

import android.view.HapticFeedbackConstants;

import com.pelrarex.keyboard.KeyboardService;

import java.util.ArrayList;

/**
 * Runs when a key has been held: acts on the key itself, puts the space bar into scrub mode, or
 * opens the key's popup row of alternative characters.
 */
public final class KeyHoldRunnable implements Runnable {

    public final KeyboardView keyboardView;

    /** The touch this timer belongs to, so a finger that has since moved on is not affected. */
    public final int pointerId;

    public final KeyDef key;

    /** Whether the hold acts on the key itself instead of opening its popup. */
    public final boolean actsOnKey;

    public KeyHoldRunnable(KeyboardView keyboardView, int pointerId, KeyDef key, boolean actsOnKey) {
        this.keyboardView = keyboardView;
        this.pointerId = pointerId;
        this.key = key;
        this.actsOnKey = actsOnKey;
    }

    @Override
    public final void run() {
        KeyboardView keyboardView = this.keyboardView;
        TouchState touchState = (TouchState) keyboardView.pointers.get(pointerId);
        // Does nothing if the touch has ended, has been handled or is sliding the cursor. The next
        // check also skips a touch that has slid off the key that started this timer.
        if (touchState != null && !touchState.handled && !touchState.cursorSliding) {
            KeyDef current = touchState.key;
            KeyDef key = this.key;
            if (current == key) {
                if (keyboardView.haptics) {
                    keyboardView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                if (actsOnKey) {
                    keyboardView.recordTapHeat(touchState);
                    // Marking the touch as handled makes any later run for it do nothing.
                    touchState.handled = true;
                    KeyboardListener listener = keyboardView.listener;
                    if (listener != null) {
                        ((KeyboardService) listener).performEnter(true);
                    }
                } else if (key.type == KeyType.SPACE) {
                    touchState.cursorSliding = true;
                    touchState.verticalCursor = true;
                    touchState.cursorX = touchState.lastX;
                    touchState.cursorY = touchState.lastY;
                } else {
                    float edgeMargin = keyboardView.sideInset;
                    Iterable chars = util.collections.CollectionUtils.take(key.alternates, 9);
                    ArrayList list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(chars, 10));
                    for (String s : (Iterable<String>) chars) {
                        list.add(keyboardView.displayLabel(key, s));
                    }
                    float maxKeyWidth = keyboardView.toolbarRowHeight;
                    float width = keyboardView.getWidth();
                    float two = 2;
                    // Keys shrink to fit between the edge margins. Five characters on a 1080px
                    // view with 12px margins get at most 211.2px each, capped by toolbarRowHeight
                    // (42dp).
                    float keyWidth = Math.min(maxKeyWidth, (width - two * edgeMargin) / list.size());
                    float rowWidth = list.size() * keyWidth;
                    float keyCenter = (key.left + key.right) / two;
                    // On the right half of the keyboard the row opens leftward, in reverse order.
                    boolean opensLeft = keyCenter > keyboardView.getWidth() / 2.0F;
                    float halfKey = keyWidth / two;
                    // Opening right puts the first key's center over the pressed key. Opening left
                    // puts the last key's center there.
                    float startX = opensLeft ? halfKey + keyCenter - rowWidth : keyCenter - halfKey;
                    float maxStart = keyboardView.getWidth() - edgeMargin - rowWidth;
                    // maxStart is kept at least edgeMargin, even when the row is wider than the
                    // free space.
                    float left = kotlin.ranges.RangesKt.coerceIn(startX, edgeMargin, maxStart < edgeMargin ? edgeMargin : maxStart);
                    float top = key.top - keyboardView.popupHeight - two * keyboardView.density;
                    // The popup is never placed above the view's top edge.
                    float clampedTop = top < 0.0F ? 0.0F : top;
                    PopupStrip popup = new PopupStrip(key, opensLeft ? util.collections.CollectionUtils.reversed(list) : list, left, clampedTop, keyWidth);
                    // The selection starts at the popup key under the pressed key's center.
                    popup.selected = kotlin.ranges.RangesKt.coerceIn((int) ((keyCenter - left) / keyWidth), 0, list.size() - 1);
                    touchState.popup = popup;
                }
                keyboardView.invalidate();
            }
        }
    }
}
