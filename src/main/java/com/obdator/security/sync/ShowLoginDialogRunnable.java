/*
 * Runs on the UI thread on behalf of LoginTask. If saved credentials load, it sets the
 * authenticating state and wakes the waiting thread at once. Otherwise it clears the task's
 * credential fields and shows a login dialog. The dialog's OK, cancel and back-cancel listeners
 * each notify the same lock.
 */
package com.obdator.security.sync;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.obdator.security.SecureActivity;
import com.obdator.security.complete.R;

class ShowLoginDialogRunnable implements Runnable {
    final LoginTask task;
    final Object lock;

    ShowLoginDialogRunnable(LoginTask task, Object lock) {
        this.task = task;
        this.lock = lock;
    }

    @Override
    public void run() {
        if (task.loadCredentials()) {
            task.outerActivity.applyConnectionState(SyncState.AUTHENTICATING);
            synchronized (lock) {
                lock.notify();
            }
        } else {
            // Cleared first so that any exit other than a filled-in OK leaves an empty username,
            // which promptForCredentials treats as failure.
            task.username = "";
            task.passwordHash = "";
            task.passwordKey = "";

            Dialog dlg = new Dialog(task.contextActivity);
            dlg.setTitle(R.string.account_creation_login_to_account_button);
            dlg.setContentView(task.outerActivity.getLayoutInflater().inflate(R.layout.sync_login_dlg, null));

            WindowManager.LayoutParams dialogParameters = dlg.getWindow().getAttributes();
            // On tablets the dialog width comes from getDialogSize; otherwise it matches the
            // parent width.
            if (SecureActivity.isTablet((Context) task.contextActivity)) {
                dialogParameters.width = SecureActivity.getDialogSize(task.contextActivity);
            } else {
                dialogParameters.width = WindowManager.LayoutParams.MATCH_PARENT;
            }

            dlg.getWindow().setAttributes(dialogParameters);

            final EditText loginText = (EditText) dlg.findViewById(R.id.uSyncLogin);
            final EditText passwordText = (EditText) dlg.findViewById(R.id.pSyncLogin);

            // Prefill in username if we have it
            String accountName = task.outerActivity.getVogueUser();
            if (!TextUtils.isEmpty(accountName)) {
                loginText.setText(accountName);
            }

            dlg.findViewById(R.id.okSyncLogin).setOnClickListener(
                    new LoginOkClickListener(this, loginText, passwordText, dlg));
            dlg.findViewById(R.id.cancelSyncLogin).setOnClickListener(
                    new LoginCancelClickListener(this, dlg));

            // Covers cancelling by the back key, which neither button handles.
            dlg.setOnCancelListener(new LoginDismissListener(this));
            dlg.show();
        }
    }
}
