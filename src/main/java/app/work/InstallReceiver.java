package app.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.ui.UpdateState;

/**
 * Result of the package installer session of an update: asks the user to confirm when the system
 * needs it, and reports a failure.
 */
public final class InstallReceiver extends BroadcastReceiver {
    public final UpdateState state;

    public InstallReceiver(UpdateState state) {
        this.state = state;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast without a status counts as a failure.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        // The user must confirm first. The receiver stays registered because a final status
        // follows.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // The flag lets the confirmation activity start from a receiver context.
            if (confirm != null) context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // Any other status is final, so the receiver is removed before the result is handled.
        context.unregisterReceiver(this);
        if (status != PackageInstaller.STATUS_SUCCESS) {
            state.activity.showMessage("Bijwerken mislukt: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            state.started = false;
        }
    }
}
