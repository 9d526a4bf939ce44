/*
 * Reacts to text edits in one of three ways, chosen by type. Type 0 is the settings search field
 * and type 1 is a delayed host update; any other type clears a DictionaryPage summary. The casts
 * require target to match the type.
 */
package app.keyboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelrarex.keyboard.SettingsActivity;

public final class SettingsTextWatcher implements TextWatcher {

    public final int type;
    public final Object target;

    public SettingsTextWatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                String query = String.valueOf(editable);
                settingsActivity.searchQuery = query;
                View view = settingsActivity.searchClear;
                // Hides the clear button (4 is INVISIBLE) while the query is empty and shows it (0
                // is VISIBLE) otherwise.
                view.setVisibility(query.length() == 0 ? 4 : 0);
                SettingsPage currentPage = settingsActivity.currentPage();
                // Results refresh only when the current page is the search page; on other pages,
                // only the stored query changes.
                SettingsSearchPage settingsSearchPage = currentPage instanceof SettingsSearchPage ? (SettingsSearchPage) currentPage : null;
                if (settingsSearchPage != null) {
                    settingsSearchPage.showResults(settingsActivity.searchQuery);
                }
                break;
            case 1:
                // Each edit postpones the pending host update.
                SettingsActivity activity = (SettingsActivity) obj;
                SettingsTask settingsTask = activity.hostRunnable;
                activity.host.removeCallbacks(settingsTask);
                // Removing before re-posting means the task runs once, 600 ms after typing pauses;
                // ten quick edits still yield a single run.
                activity.host.postDelayed(settingsTask, 600L);
                break;
            default:
                ((DictionaryPage) obj).setSummary(null);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
