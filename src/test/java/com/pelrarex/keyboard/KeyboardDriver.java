package com.pelrarex.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import app.keyboard.HitRegion;
import app.keyboard.KeyDef;
import app.keyboard.KeyRow;
import app.keyboard.KeyType;
import app.keyboard.KeyboardView;
import app.keyboard.PopupStrip;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The keyboard as a user meets it under Robolectric: an EditText in an activity, KeyboardService bound to its input
 * connection, the input view laid out at the screen's width, and fingers on the keys the view draws.
 */
public final class KeyboardDriver {
    public final Activity activity;
    public final EditText field;
    public final KeyboardService service;
    public final View root;
    public final KeyboardView view;

    public KeyboardDriver(int inputType, int imeOptions) {
        // The device has been up a while, as a phone's has.
        idle(10_000);
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        activity.setContentView(field);
        field.requestFocus();
        service = Robolectric.buildService(KeyboardService.class).create().get();
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        ((InputMethod) service.onCreateInputMethodInterface()).bindInput(new InputBinding(connection, null, 0, 0));
        root = service.onCreateInputView();
        view = service.hboard;
        service.onStartInput(info, false);
        service.onStartInputView(info, false);
        waitForWords();
        layout();
    }

    /** Waits for the word list, which loads on its own thread. */
    public void waitForWords() {
        long end = System.currentTimeMillis() + 10_000;
        while (!service.dictionary.learningEnabled && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the input view out at the screen's width, as the input window does. */
    public void layout() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public String text() {
        return field.getText().toString();
    }

    /** The key drawn for the first key of this type, or null. */
    public KeyDef key(KeyType type) {
        for (KeyRow row : view.layout.rows) {
            for (KeyDef key : row.keys) {
                if (key.type == type) return key;
            }
        }
        return null;
    }

    /** The character key that types this text on the page shown (letters in either case), or null. */
    public KeyDef key(String text) {
        for (KeyRow row : view.layout.rows) {
            for (KeyDef key : row.keys) {
                if (key.type == KeyType.CHAR && key.label.equalsIgnoreCase(text)) return key;
            }
        }
        return null;
    }

    public static float x(KeyDef key) {
        return (key.left + key.right) / 2;
    }

    public static float y(KeyDef key) {
        return (key.top + key.bottom) / 2;
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void down(KeyDef key) {
        touch(MotionEvent.ACTION_DOWN, x(key), y(key));
    }

    public void up(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
        idle(100);
        layout();
    }

    public void tap(KeyDef key) {
        down(key);
        up(x(key), y(key));
    }

    /** The popup the finger holding a key has opened, or null. */
    public PopupStrip popup() {
        return view.pointers.size() == 0 ? null : view.pointers.valueAt(0).popup;
    }

    /** Types the text by touching keys: shift for capitals, the symbol pages for symbols, a held key's
     *  popup for accents. */
    public void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            type(text.charAt(i));
        }
    }

    public void type(char c) {
        if (c == ' ') {
            tap(key(KeyType.SPACE));
            return;
        }
        if (c == '\n') {
            tap(key(KeyType.ENTER));
            return;
        }
        String s = String.valueOf(c);
        KeyDef key = key(s);
        if (key == null && Character.isLetter(c) && key(KeyType.TO_LETTERS) != null) {
            tap(key(KeyType.TO_LETTERS));
            key = key(s);
        }
        if (key == null && key(KeyType.TO_SYMBOLS) != null) {
            tap(key(KeyType.TO_SYMBOLS));
            key = key(s);
        }
        if (key == null && key(KeyType.TO_SYMBOLS2) != null) {
            tap(key(KeyType.TO_SYMBOLS2));
            key = key(s);
        }
        if (key == null) {
            typeFromPopup(s);
            return;
        }
        if (Character.isLetter(c) && (Character.isUpperCase(c) != (view.getShift() > 0))) {
            tap(key(KeyType.SHIFT));
        }
        tap(key);
    }

    /** Holds the key whose popup offers the text and slides onto it. */
    public void typeFromPopup(String s) {
        if (key(KeyType.TO_LETTERS) != null) tap(key(KeyType.TO_LETTERS));
        for (KeyRow row : view.layout.rows) {
            for (KeyDef key : row.keys) {
                if (key.alternates != null && key.alternates.contains(s.toLowerCase())) {
                    down(key);
                    idle(view.getLongPressDelay() + 50);
                    PopupStrip popup = popup();
                    int index = popup.options.indexOf(view.displayLabel(key, s.toLowerCase()));
                    float x = popup.left + popup.cellWidth * (index + 0.5f);
                    touch(MotionEvent.ACTION_MOVE, x, y(key));
                    up(x, y(key));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no key types " + s);
    }

    /** The input view drawn into a PNG file. */
    public void screenshot(String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** With one finger held on [held], another finger taps each key in turn; then the first finger lifts. */
    public void tapWhileHolding(KeyDef held, KeyDef... keys) {
        down(held);
        for (KeyDef key : keys) {
            second(MotionEvent.ACTION_POINTER_DOWN, held, key);
            second(MotionEvent.ACTION_POINTER_UP, held, key);
            idle(100);
        }
        up(x(held), y(held));
    }

    private void second(int action, KeyDef held, KeyDef key) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x(i == 0 ? held : key);
            coords[i].y = y(i == 0 ? held : key);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the strip (or tools-row) item of this kind and index, holding it for the given time. */
    public void touchStrip(int kind, int index, long hold) {
        for (HitRegion region : view.getToolbarItems()) {
            if (region.kind == kind && region.index == index) {
                float x = (region.left + region.right) / 2;
                float y = 0;
                while (view.toolbarAt(x, y) != region) y++;
                touch(MotionEvent.ACTION_DOWN, x, y);
                idle(hold);
                up(x, y);
                return;
            }
        }
        throw new AssertionError("no strip item " + kind + "/" + index);
    }

    public void tapStrip(int kind, int index) {
        touchStrip(kind, index, 0);
    }

    /** Taps the strip slot showing this text. */
    public void tapSlot(String text) {
        int index = service.suggestions.words.indexOf(text);
        if (index < 0) throw new AssertionError(text + " not on the strip " + service.suggestions.words);
        touchStrip(0, index, 0);
    }
}
