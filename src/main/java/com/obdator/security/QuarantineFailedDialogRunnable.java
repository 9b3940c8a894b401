package com.obdator.security;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareFoundType;
import com.obdator.security.complete.R;

/**
 * Asks the user how to proceed after a quarantine failure. Every outcome sets quarantineRetry and
 * notifies quarantineLock once, so a thread waiting on the lock resumes.
 */
class QuarantineFailedDialogRunnable implements Runnable {
    final NewAvProtectionActivity activity;

    QuarantineFailedDialogRunnable(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        final Context context = activity;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();

        // set the title
        alertDialog.setTitle(activity.getResources().getString(R.string.quarantining_failed_title));

        // set the message
        if (activity.pendingItem.getMalwareFoundType() == MalwareFoundType.InstalledApp) {
            // The cast relies on pendingItem being an InstalledAppItem whenever its type is
            // InstalledApp; any other type is cast to a file item.
            alertDialog.setMessage(activity.getResources().getString(R.string.quarantining_failed_message_application, ((InstalledAppItem) activity.pendingItem).getDisplayName()));
        } else {
            alertDialog.setMessage(activity.getResources().getString(R.string.quarantining_failed_message_file, ((MalwareFoundItemFile) activity.pendingItem).getFilePath()));
        }

        // continue removal without quarantine
        alertDialog.setButton(activity.getString(R.string.delete), new QuarantineFailedContinueListener(this));

        // cancel
        alertDialog.setButton2(activity.getString(R.string.cancel), new QuarantineFailedCancelListener(this));

        try {
            // The cancel listener is attached before show, so closing the dialog without a button
            // still wakes the waiter; the buttons answer for themselves.
            alertDialog.setOnCancelListener(new QuarantineFailedDismissListener(this));
            alertDialog.show();
        } catch (WindowManager.BadTokenException exception) {
            Logger.error("WebrootSecurity", "Unable to display quarantine failure dialog, AlertDialog exception due " +
                "to user navigating away from the activity", exception);
            // If the dialog cannot be shown, the waiter is released with retry false, the same as
            // cancel.
            synchronized (activity.quarantineLock) {
                activity.quarantineRetry = false;
                activity.quarantineLock.notify();
            }
        }
    }
}
