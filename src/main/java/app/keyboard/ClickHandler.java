/*
 * One listener class serves three taps, chosen by kind; target is cast to EmojiPanel or
 * OptionSheet to match that kind.
 */
package app.keyboard;

import android.view.View;

import com.pelrarex.keyboard.KeyboardService;

/**
 * A {@link View.OnClickListener} parameterised by a discriminator: each call site constructs one with a different
 * target, and the dispatch lives in {@link #onClick}.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;

    public final Object target;

    /**
     * @param kind    0 = close-the-panel tap (EmojiPanel), 1 = dismiss-the-skin-tone-popup tap (EmojiPanel), 2 = cancel-the-sheet tap (OptionSheet)
     * @param target  the {@link EmojiPanel} (kinds 0 and 1) or the {@link OptionSheet} (kind 2, whose dialog to cancel)
     */
    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 or 1 falls to the default and casts target to OptionSheet.
        switch (kind) {
            case 0:
                // Back to regular typing: the letter page (unless on the pad) with shift cleared.
                final KeyboardService service = ((EmojiPanel) target).listener;
                service.resetModifiers();
                service.searchQuery = new StringBuilder();
                // The panel is hidden and the page chosen before updateLayout, so the rebuilt
                // layout is the letters page, or the pad when the pad was showing.
                service.showPanel(PanelMode.NONE);
                if (service.layoutMode != KeyboardPage.PAD) {
                    service.layoutMode = KeyboardPage.LETTERS;
                }
                service.updateLayout();
                // Shift is cleared after the layout update, and suggestions and keyboard state are
                // refreshed last, so they see the empty composing word and the cleared shift.
                service.shiftState = 0;
                service.shiftTouched = false;
                KeyboardView keyboardView = service.hboard;
                if (keyboardView != null) {
                    keyboardView.setGlide(false);
                }
                service.updateEmojiSearch();
                service.updateKeyboardState();
                break;
            case 1:
                ((EmojiPanel) target).showSkinTones(null);
                break;
            default:
                ((OptionSheet) target).dialog.cancel();
                break;
        }
    }
}
