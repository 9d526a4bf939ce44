package app.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The keyboard view with the English letters layout: where its keys land and how it draws them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardViewTest {
    private KeyboardView view;

    @Before
    public void layOut() {
        view = new KeyboardView(RuntimeEnvironment.getApplication());
        view.setLayout(LayoutFactory.INSTANCE.buildLetters(false, TextType.NORMAL, Language.ENGLISH, false, false));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void touchFindsTheKeyUnderIt() {
        KeyDef g = view.findKeyById("g");
        float centerY = (g.top + g.bottom) / 2;
        assertEquals("g", view.keyAt((g.left + g.right) / 2, centerY).label);
        // Just past g's right edge is h, and just above its top is the row above (t or y).
        assertEquals("h", view.keyAt(g.right + 1, centerY).label);
        assertTrue("ty".contains(view.keyAt((g.left + g.right) / 2, g.top - 1).label));
        KeyDef space = view.findKeyById("SPACE");
        assertEquals(KeyType.SPACE, view.keyAt((space.left + space.right) / 2, (space.top + space.bottom) / 2).type);
    }

    @Test
    public void drawsTheLayoutIntoABitmap() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Theme theme = view.theme;
        KeyDef g = view.findKeyById("g");
        float dp = view.density;
        // Inside the key beside its label is the letter-key fill; the gap between rows is background.
        assertEquals(theme.key, bitmap.getPixel((int) (g.left + view.pressInset + 3 * dp), (int) ((g.top + g.bottom) / 2)));
        assertEquals(theme.background, bitmap.getPixel((int) ((g.left + g.right) / 2), (int) (g.top + 1)));
        assertNotEquals(theme.key, theme.background);
    }
}
