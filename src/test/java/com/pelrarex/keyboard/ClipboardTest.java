package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.keyboard.ClipboardPanel;
import app.keyboard.PanelMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The clipboard panel as the keyboard service creates it, over Robolectric's clipboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class ClipboardTest {
    private static void copy(KeyboardDriver keyboard, String text) {
        ClipboardManager clipboard = (ClipboardManager) keyboard.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        KeyboardDriver.idle(100);
    }

    /** The clip rows under the panel's header line. */
    private static TextView clip(ClipboardPanel panel, int index) {
        return (TextView) ((ViewGroup) panel.chipContainer.getChildAt(index + 1)).getChildAt(0);
    }

    @Test
    public void copiedTextsShowNewestFirstAndATapPastesOne() {
        KeyboardDriver keyboard = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        copy(keyboard, "first clip");
        copy(keyboard, "second clip");
        keyboard.service.showPanel(PanelMode.CLIPBOARD);
        ClipboardPanel panel = keyboard.service.getClipboardPanel();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(3, panel.chipContainer.getChildCount());
        assertEquals("second clip", clip(panel, 0).getText().toString());
        assertEquals("first clip", clip(panel, 1).getText().toString());

        clip(panel, 1).performClick();
        assertEquals("first clip", keyboard.text());
    }

    @Test
    public void aPinnedClipIsKeptAcrossARestartAndUnpinningPutsItBack() {
        KeyboardDriver keyboard = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        copy(keyboard, "keep me");
        keyboard.service.showPanel(PanelMode.CLIPBOARD);
        ClipboardPanel panel = keyboard.service.getClipboardPanel();
        ((ViewGroup) panel.chipContainer.getChildAt(1)).getChildAt(1).performClick();
        keyboard.service.onDestroy();

        KeyboardDriver restarted = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        restarted.service.showPanel(PanelMode.CLIPBOARD);
        panel = restarted.service.getClipboardPanel();
        assertEquals(2, panel.chipContainer.getChildCount());
        assertEquals("keep me", clip(panel, 0).getText().toString());
        assertEquals("Unpin keep me", ((ViewGroup) panel.chipContainer.getChildAt(1)).getChildAt(1).getContentDescription());

        ((ViewGroup) panel.chipContainer.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("Pin keep me", ((ViewGroup) panel.chipContainer.getChildAt(1)).getChildAt(1).getContentDescription());
    }

    private static void press(ClipboardPanel panel, String label) {
        ViewGroup buttons = (ViewGroup) panel.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView button = (TextView) buttons.getChildAt(i);
            if (label.contentEquals(button.getText())) {
                button.performClick();
                KeyboardDriver.idle(300);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void theEditButtonsSelectCutPasteAndCopyTheField() {
        KeyboardDriver keyboard = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        keyboard.field.setText("hello");
        keyboard.field.setSelection(5);
        keyboard.service.showPanel(PanelMode.CLIPBOARD);
        ClipboardPanel panel = keyboard.service.getClipboardPanel();
        press(panel, "Select all");
        press(panel, "Cut");
        assertEquals("", keyboard.text());
        press(panel, "Paste");
        press(panel, "Paste");
        assertEquals("hellohello", keyboard.text());
        press(panel, "Select all");
        press(panel, "Copy");
        assertEquals("hellohello", clip(panel, 0).getText().toString());
    }
}
