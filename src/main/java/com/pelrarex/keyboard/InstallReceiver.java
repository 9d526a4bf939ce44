package com.pelrarex.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import app.keyboard.BackCompat;

/**
 * Receives the status of the install session that UpdateManager.installApk commits. When the
 * system needs the user to confirm the update, the status carries the confirmation screen's
 * Intent, which is started here. Other statuses need nothing: success replaces the app.
 */
public final class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            return;
        }
        Intent confirm = Build.VERSION.SDK_INT >= 33
                ? (Intent) BackCompat.getIntentExtra(intent)
                : intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (confirm != null) {
            context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
