package com.pelrarex.keyboard;

import static org.junit.Assume.assumeNotNull;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import app.keyboard.KeyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard start: opens the keyboard on a text field at a phone's size, types the text given by touching the
 * keys, prints the field and the suggestion strip, and writes a screenshot; -Dkey=EMOJI then taps the first key of
 * that type (the emoji key opens the emoji panel). Runs only when asked for:
 * {@code mvn test -Dtest=KeyboardStart -Dtype="Hello, world 42." [-Dkey=EMOJI] [-Dpng=target/keyboard.png]}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class KeyboardStart {
    @Test
    public void start() throws Exception {
        String text = System.getProperty("type");
        assumeNotNull(text);
        String png = System.getProperty("png", "target/keyboard.png");
        KeyboardDriver keyboard = new KeyboardDriver(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        keyboard.type(text);
        String key = System.getProperty("key");
        if (key != null) keyboard.tap(keyboard.key(KeyType.valueOf(key)));
        System.out.println("field: " + keyboard.text());
        System.out.println("strip: " + keyboard.service.suggestions.words);
        keyboard.screenshot(png);
        System.out.println("screenshot: " + png);
    }
}
