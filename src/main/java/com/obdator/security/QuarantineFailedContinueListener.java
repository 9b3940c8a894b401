/*
 * Delete button of the quarantine-failure dialog. Under quarantineLock it sets quarantineRetry to
 * true and wakes one waiting thread. The logged text describes this choice as removal without
 * quarantine.
 */
package com.obdator.security;

import android.content.DialogInterface;

class QuarantineFailedContinueListener implements DialogInterface.OnClickListener {
    final QuarantineFailedDialogRunnable owner;

    QuarantineFailedContinueListener(QuarantineFailedDialogRunnable i) { owner = i; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        synchronized(owner.activity.quarantineLock) {
            Logger.debug("Quarantine failed. User opted to continue removal without quarantine");
            owner.activity.quarantineRetry = true;
            owner.activity.quarantineLock.notify();
        }
    }
}
