package com.pelrarex.keyboard;

import static com.pelrarex.keyboard.SettingsViews.firstText;
import static com.pelrarex.keyboard.SettingsViews.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.keyboard.SettingsPage;
import app.keyboard.SwitchRow;
import app.keyboard.UpdateState;

/**
 * The settings start: opens the settings screen at a phone's size, goes to the page named (each step of a path
 * like "Personal data/Words" taps the row or button of that name on the page shown; "Search settings" is the bar's
 * search button, and -Dquery types into its box), prints the page's title and rows, and writes a screenshot. Runs
 * only when asked for: {@code mvn test -Dtest=SettingsStart [-Dpage="Languages"] [-Dquery=glide]
 * [-Dupdates=http://127.0.0.1:8000] [-Dpng=target/settings.png]}; -Dupdates points the update check at a running
 * stand-in update server (stubs/UpdateServer.java) and waits for its answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class SettingsStart {
    @Test
    public void start() throws Exception {
        String path = System.getProperty("page", "");
        String query = System.getProperty("query");
        String png = System.getProperty("png", "target/settings.png");
        String updates = System.getProperty("updates");
        if (updates != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("update_url", updates).commit();
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        while (UpdateState.checking) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        for (String step : path.split("/")) {
            if (step.isEmpty()) continue;
            View target = find(activity.getWindow().getDecorView(), step.trim());
            if (target == null) throw new AssertionError("nothing called \"" + step + "\" on the page " + title(activity));
            target.performClick();
            settle();
        }
        if (query != null) {
            activity.searchBox.setText(query);
            settle();
        }
        System.out.println("page: " + title(activity));
        print(activity.host.getChildAt(activity.host.getChildCount() - 1), "  ");
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static String title(SettingsActivity activity) {
        SettingsPage page = activity.currentPage();
        return page == null ? "(none)" : page.section.title;
    }

    /** The first clickable view shown whose description or text is the name, in page order. */
    private static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.isClickable() && (name.equalsIgnoreCase(String.valueOf(view.getContentDescription())) || name.equalsIgnoreCase(firstText(view)))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The rows (title, summary, switch state) and the other texts shown, in page order. */
    private static void print(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof SwitchRow) {
            SwitchRow row = (SwitchRow) view;
            String summary = row.summaryView.getVisibility() == View.VISIBLE ? " | " + row.summaryView.getText() : "";
            String state = row.toggle == null ? (row.action != null ? " >" : "") : row.getChecked() ? " [on]" : " [off]";
            System.out.println(indent + "row: " + row.titleView.getText() + summary + state);
        } else if (view instanceof EditText) {
            System.out.println(indent + "field: " + ((EditText) view).getHint() + " = \"" + ((EditText) view).getText() + "\"");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(indent + (view.isClickable() ? "button: " : "") + text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
