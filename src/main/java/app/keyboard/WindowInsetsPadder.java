/*
 * Pads the settings container so content stays clear of system bars, display cutouts and the
 * on-screen keyboard, then tells the current page whether the keyboard is showing.
 */
package app.keyboard;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.pelrarex.keyboard.SettingsActivity;

public final class WindowInsetsPadder implements View.OnApplyWindowInsetsListener {

    public final SettingsActivity activity;

    public final LinearLayout container;

    public WindowInsetsPadder(SettingsActivity settingsActivity, LinearLayout linearLayout) {
        this.activity = settingsActivity;
        this.container = linearLayout;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Below API 30, neither padding nor isBackward changes.
        if (Build.VERSION.SDK_INT >= 30) {
            int systemInsetsTypes = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
            Insets systemBars = windowInsets.getInsets(systemInsetsTypes);
            Insets ime = windowInsets.getInsets(WindowInsets.Type.ime());
            // The bottom padding is the larger of the two insets: with bars at 48 and the keyboard
            // at 800, the padding is 800.
            this.container.setPadding(systemBars.left, systemBars.top, systemBars.right, Math.max(systemBars.bottom, ime.bottom));
            SettingsActivity settingsActivity = this.activity;
            // True while the on-screen keyboard rises above the system bars.
            settingsActivity.isBackward = ime.bottom > systemBars.bottom;
            SettingsPage page = settingsActivity.currentPage();
            if (page != null) {
                page.onVisibilityChanged(settingsActivity.isBackward);
            }
        }
        // Returns the insets unchanged, so they still pass on to the child views.
        return windowInsets;
    }
}
