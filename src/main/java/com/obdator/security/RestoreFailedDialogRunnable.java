/*
 * Runnable that re-enables the top button and shows a restore-failed dialog for the pending
 * quarantine item. The dialog's OK button, through RestoreFailedDialogListener, wakes the thread
 * waiting on installLock.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

class RestoreFailedDialogRunnable implements Runnable {
    final NewQuarantineItemDetailsActivity activity;

    RestoreFailedDialogRunnable(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void run()
    {
        this.activity.topButton.setEnabled(true);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this.activity).create();
        dialog.setTitle(this.activity.getResources().getString(R.string.restoring_failed_title));
        // Non-app items are described by their original path and installed apps by their display
        // name. Both messages pass lastError's localized text as the second format argument, so
        // pendingItem and lastError must both be non-null here.
        if (NewQuarantineItemDetailsActivity.pendingItem.getType() != com.obdator.engine.MalwareFoundType.InstalledApp) {
            dialog.setMessage(String.format(this.activity.getResources().getString(R.string.restoring_failed_message_file), NewQuarantineItemDetailsActivity.pendingItem.getOriginalPath(), this.activity.lastError.getLocalizedMessage()));
        } else {
            dialog.setMessage(String.format(this.activity.getResources().getString(R.string.restoring_failed_message_application), NewQuarantineItemDetailsActivity.pendingItem.getPackageDisplayName(), this.activity.lastError.getLocalizedMessage()));
        }
        dialog.setButton(this.activity.getString(R.string.ok), new com.obdator.security.RestoreFailedDialogListener(this));
        dialog.show();
        return;
    }
}
