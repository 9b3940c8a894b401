/*
 * Cancel on the login dialog closes the dialog, finishes the sync activity and wakes the waiting
 * login thread. The task's username stays empty, so the credential prompt reports failure.
 */
package com.obdator.security.sync;

import android.app.Dialog;
import android.view.View;

class LoginCancelClickListener implements View.OnClickListener {
    final ShowLoginDialogRunnable parent;
    final Dialog dialog;

    LoginCancelClickListener(ShowLoginDialogRunnable parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        parent.task.outerActivity.finish();
        synchronized (parent.lock) {
            parent.lock.notify();
        }
    }
}
