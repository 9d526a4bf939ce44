package app.keyboard;

import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.pelrarex.keyboard.KeyboardService;

/** A quick-action button on the clipboard panel. Undo and redo go through the service; every other action is the field's own context-menu action. */
public final class EditActionListener implements View.OnClickListener {
    public final ClipboardPanel host;
    public final TextView view;
    public final int action;

    public EditActionListener(ClipboardPanel host, TextView view, int action) {
        this.host = host;
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        ClipboardPanel panel = this.host;
        if ((Boolean) panel.callbacks.invoke()) {
            this.view.performHapticFeedback(3);
        }
        KeyboardService service = panel.service;
        InputConnection ic = service.getCurrentInputConnection();
        // Without an input connection nothing changes, not even the composition and correction
        // state cleared below.
        if (ic == null) {
            return;
        }
        // The action edits the field directly, so drop pending composition and
        // correction state first.
        service.lastCorrection = null;
        service.lastPick = null;
        service.autoSpaceText = null;
        service.pendingBigram = null;
        service.lastRevert = null;
        service.afterPick = false;
        service.deleteHistory.clear();
        int action = this.action;
        // Undo and redo go to KeyboardService.sendUndoRedoKey with false and true. Any other ID, such
        // as cut, copy or paste, goes to performContextMenuAction unchanged.
        switch (action) {
            case android.R.id.undo:
                KeyboardService.sendUndoRedoKey(ic, false);
                break;
            case android.R.id.redo:
                KeyboardService.sendUndoRedoKey(ic, true);
                break;
            default:
                ic.performContextMenuAction(action);
                break;
        }
        // Cut/copy changed the clipboard; refresh shortly after.
        switch (action) {
            case android.R.id.cut:
            case android.R.id.copy:
                // Posted 250 ms later on the service handler. Only cut and copy do this.
                service.handler.postDelayed(new KeyboardUpdateTask(service, 7), 250L);
                break;
        }
        // Runs after every action, including undo and redo.
        service.scheduleSelectionUpdate();
    }
}
