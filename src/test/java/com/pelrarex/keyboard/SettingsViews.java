package com.pelrarex.keyboard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.keyboard.SwitchRow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the settings screens show, found and tapped as a user would: by the names and texts shown. */
public final class SettingsViews {
    private SettingsViews() {
    }

    /** Runs the main thread for a while, as the screen's animations and posted work need. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the first clickable view shown under root whose description or first text is the name. */
    public static void tap(View root, String name) {
        View view = find(root, name);
        assertNotNull("nothing called " + name + " in " + texts(root), view);
        view.performClick();
        settle();
    }

    public static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.isClickable() && (name.equals(String.valueOf(view.getContentDescription())) || name.equals(firstText(view)))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String firstText(View view) {
        if (view instanceof SwitchRow) return String.valueOf(((SwitchRow) view).titleView.getText());
        if (view instanceof TextView) return String.valueOf(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** The views shown under root, root first, in page order. */
    public static List<View> shown(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts shown under root, in page order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View view : shown(root)) {
            if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        }
        return out;
    }

    public static SwitchRow row(View root, String title) {
        for (View view : shown(root)) {
            if (view instanceof SwitchRow && title.equals(String.valueOf(((SwitchRow) view).titleView.getText()))) return (SwitchRow) view;
        }
        throw new AssertionError("no row " + title);
    }
}
