/*
 * Cancel button of the quarantine-failure dialog. Under quarantineLock it sets quarantineRetry to
 * false and wakes one thread waiting on the lock.
 */
package com.obdator.security;

import android.content.DialogInterface;

class QuarantineFailedCancelListener implements DialogInterface.OnClickListener {
    final QuarantineFailedDialogRunnable owner;

    QuarantineFailedCancelListener(QuarantineFailedDialogRunnable i) { owner = i; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is written while holding the lock, which notify also requires, so the woken
        // thread reads the new value.
        synchronized(owner.activity.quarantineLock) {
            Logger.debug("Quarantine failed. User opted to cancel quarantine process");
            owner.activity.quarantineRetry = false;
            owner.activity.quarantineLock.notify();
        }
    }
}
