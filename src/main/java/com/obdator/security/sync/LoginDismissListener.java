/*
 * Runs when the login dialog is cancelled, such as by the back key. It finishes the sync activity
 * and wakes the waiting login thread, which then finds an empty username.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class LoginDismissListener implements DialogInterface.OnCancelListener {
    final ShowLoginDialogRunnable parent;

    LoginDismissListener(ShowLoginDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.task.outerActivity.finish();

        synchronized (parent.lock) {
            parent.lock.notify();
        }
    }
}
