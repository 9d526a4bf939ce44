/*
 * Handles a tap in the emoji grid by typing the chosen emoji through the owner's KeyboardService,
 * recording it unless incognito, and closing any skin-tone popup.
 */
package app.keyboard;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;

import com.pelrarex.keyboard.KeyboardService;

/** The emoji-grid item-click body: tap types the (skin-tone-applied) emoji and records it as recent. */
public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final EmojiPanel owner;

    public SuggestionClickListener(EmojiPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
        AppPrefs prefs = owner.prefs;
        // Haptics count as on when the preference has never been set.
        if (prefs.prefs.getBoolean("haptics", true)) {
            parent.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        String rawEmoji = (String) owner.displayedEmojis.get(position);
        // position indexes owner.displayedEmojis; a skin-tone override stored for that emoji
        // replaces it, otherwise the raw emoji is typed and recorded.
        String tonedOverride = (String) owner.defaultToneByEmoji.get(rawEmoji);
        String emoji = tonedOverride == null ? rawEmoji : tonedOverride;
        KeyboardService service = owner.listener;
        service.playKeyFeedback(KeyType.CHAR);
        service.commitTypedText(emoji);
        // Incognito types the emoji without recording it as recent.
        if (!owner.incognito) {
            prefs.recordEmoji(emoji);
        }
        owner.showSkinTones(null);
    }
}
