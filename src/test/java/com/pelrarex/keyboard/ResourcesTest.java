/*
 * Checks under Robolectric that the two space-bar logo drawables decode to bitmaps with the same
 * aspect ratio, and that the Sheet style resolves as a floating window without a title.
 */
package com.pelrarex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void spaceLogosDecodeAsBitmapsOfOneShape() {
        Bitmap keys = BitmapFactory.decodeResource(context.getResources(), R.drawable.space_logo_keys);
        Bitmap word = BitmapFactory.decodeResource(context.getResources(), R.drawable.space_logo_word);
        assertNotNull(keys);
        assertNotNull(word);
        // The ratios are compared by cross-multiplying, so no integer division drops the fraction:
        // 200×50 and 400×100 give 200×100 = 400×50 = 20000.
        assertEquals(keys.getWidth() * word.getHeight(), word.getWidth() * keys.getHeight());
    }

    @Test
    public void sheetThemeFloatsWithoutTitle() {
        TypedArray a = context.obtainStyledAttributes(R.style.Sheet,
                new int[] {android.R.attr.windowIsFloating, android.R.attr.windowNoTitle});
        // Each index follows the order of the attribute array passed above, and the default of
        // false makes a missing attribute fail the test.
        assertTrue(a.getBoolean(0, false));
        assertTrue(a.getBoolean(1, false));
        a.recycle();
    }
}
