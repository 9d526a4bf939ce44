package app.keyboard;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class WordLongClickListener implements AdapterView.OnItemLongClickListener {
    public final EmojiPanel panel;

    public WordLongClickListener(EmojiPanel panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        EmojiPanel emojiPanel = this.panel;
        String str = (String) emojiPanel.displayedEmojis.get(position);
        Intrinsics.checkNotNullParameter(str, "toned");
        // A toned emoji is mapped back to its base. Anything not in toneBases is used as it is.
        String base = (String) ((Map) EmojiData.toneBases).get(str);
        if (base != null) {
            str = base;
        }
        boolean known = ((Map) EmojiData.skinTones).containsKey(str);
        // Only emojis that have skin tones open the skin-tone picker. Returning false for others
        // leaves the long press unconsumed. Haptics default to on when the preference is unset.
        if (known) {
            if (emojiPanel.prefs.prefs.getBoolean("haptics", true)) {
                adapterView.performHapticFeedback(0);
            }
            emojiPanel.showSkinTones(str);
        }
        return known;
    }
}
