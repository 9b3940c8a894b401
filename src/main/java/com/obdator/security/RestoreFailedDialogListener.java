/*
 * OK-button handler for the restore-failed dialog that wakes one thread waiting on the activity's
 * installLock.
 */
package com.obdator.security;

class RestoreFailedDialogListener implements android.content.DialogInterface.OnClickListener {
    final RestoreFailedDialogRunnable owner;

    RestoreFailedDialogListener(RestoreFailedDialogRunnable owner) {
        this.owner = owner;
        return;
    }

    @Override
    public void onClick(android.content.DialogInterface d, int id)
    {
        // notify needs the lock's monitor to be held, or it throws IllegalMonitorStateException.
        synchronized(this.owner.activity.installLock) {
            this.owner.activity.installLock.notify();
        }
        return;
    }
}
