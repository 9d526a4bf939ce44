package app.keyboard;

import android.content.SharedPreferences;

import java.util.ArrayList;

// Pinned clipboard clips, newest first, and the private preference file that keeps them
// (key "pinned", a JSON array).
public final class PinnedClips {
    public final SharedPreferences prefs;
    public final ArrayList<String> items;

    public PinnedClips(SharedPreferences prefs, ArrayList<String> items) {
         this.prefs = prefs;
         this.items = items;
    }
}
