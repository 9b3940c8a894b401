package com.obdator.security;

import android.content.DialogInterface;

class QuarantineFailedDismissListener implements DialogInterface.OnCancelListener {
    final QuarantineFailedDialogRunnable owner;

    QuarantineFailedDismissListener(QuarantineFailedDialogRunnable i) { owner = i; }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closing the dialog without a button (Back) counts as cancel: retry is set false and the
        // waiting thread is woken.
        synchronized(owner.activity.quarantineLock) {
            owner.activity.quarantineRetry = false;
            owner.activity.quarantineLock.notify();
        }
    }
}
