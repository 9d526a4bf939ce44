package app.keyboard;

import android.content.DialogInterface;

/**
 * When the sheet's dialog closes, removes the sheet from its activity's pending list and runs
 * the sheet's header callback, if it has one.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {

    public final OptionSheet owner;

    public DismissListener(OptionSheet owner) { this.owner = owner; }

    @Override public final void onDismiss(final DialogInterface dialog) {
        // The sheet leaves the pending list first; the header callback runs after that.
        owner.activity.pendingTasks.remove(owner);
        // Sheets without a header callback only get removed.
        if (owner.header != null) owner.header.invoke();
    }
}
