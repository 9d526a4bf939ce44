package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import app.keyboard.KeyDef;
import app.keyboard.KeyRow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityManager;

/** The keyboard under TalkBack: touch exploration announces keys and strip slots, a double tap presses them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class AccessibilityTest {

    @Test
    public void keysAndSlotsAreAnnouncedByTheirLabelsAndClickedLikeATouch() {
        KeyboardDriver keyboard = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        ShadowAccessibilityManager manager = shadowOf(keyboard.view.accessibilityHelper.accessibilityManager);
        manager.setEnabled(true);
        manager.setTouchExplorationEnabled(true);
        // What the keyboard sends up to its window, as TalkBack would hear it.
        new FrameLayout(keyboard.activity).addView(keyboard.root);
        List<AccessibilityEvent> heard = new ArrayList<>();
        keyboard.root.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                heard.add(AccessibilityEvent.obtain(event));
                return true;
            }
        });
        AccessibilityNodeProvider provider = keyboard.view.getAccessibilityNodeProvider();

        // Every key is a node named by its label, in the key's place; the letters read as typed.
        int id = 0;
        for (KeyRow row : keyboard.view.layout.rows) {
            for (KeyDef key : row.keys) {
                AccessibilityNodeInfo node = provider.createAccessibilityNodeInfo(id++);
                assertTrue(node.getContentDescription().length() > 0);
                Rect bounds = new Rect();
                node.getBoundsInParent(bounds);
                assertEquals(new Rect((int) key.left, (int) key.top, (int) key.right, (int) key.bottom), bounds);
            }
        }
        // TalkBack finds them, and the strip's items, as the keyboard's children.
        assertEquals(id + keyboard.view.getToolbarItems().size(),
                provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID).getChildCount());
        KeyDef h = keyboard.key("h");
        int hId = idOf(keyboard, h);
        assertEquals("h", provider.createAccessibilityNodeInfo(hId).getContentDescription().toString().toLowerCase());

        // A finger exploring the keys hears the key under it.
        long now = SystemClock.uptimeMillis();
        keyboard.view.dispatchHoverEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER,
                KeyboardDriver.x(h), KeyboardDriver.y(h), 0));
        AccessibilityEvent last = heard.get(heard.size() - 1);
        assertEquals(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, last.getEventType());
        assertEquals("h", last.getContentDescription().toString().toLowerCase());

        // A double tap types the key.
        for (char c : "hel".toCharArray()) {
            assertTrue(provider.performAction(idOf(keyboard, keyboard.key(String.valueOf(c))),
                    AccessibilityNodeInfo.ACTION_CLICK, null));
        }
        KeyboardDriver.idle(100);
        assertEquals("Hel", keyboard.text());

        // The strip slot is a node named by its word, and a double tap picks it.
        int slot = 1000 + keyboard.service.suggestions.words.indexOf("Hello");
        assertTrue(slot >= 1000);
        assertEquals("Hello", provider.createAccessibilityNodeInfo(slot).getContentDescription().toString());
        assertTrue(provider.performAction(slot, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals("Hello ", keyboard.text());
    }

    /** The node id of a key: its running index over the rows. */
    private static int idOf(KeyboardDriver keyboard, KeyDef target) {
        int id = 0;
        for (KeyRow row : keyboard.view.layout.rows) {
            for (KeyDef key : row.keys) {
                if (key == target) return id;
                id++;
            }
        }
        throw new AssertionError("no key " + target.label);
    }
}
