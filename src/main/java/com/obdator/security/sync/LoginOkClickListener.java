/*
 * Handles OK on the login dialog. It copies the typed username into the LoginTask and derives two
 * password values from the username and password. It then closes the dialog, sets the next
 * connection state and wakes the waiting login thread.
 */
package com.obdator.security.sync;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obdator.engine.common.HashUtil;
import com.obdator.security.LicenseManager;
import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

class LoginOkClickListener implements View.OnClickListener {
    final ShowLoginDialogRunnable parent;
    final EditText loginText;
    final EditText passwordText;
    final Dialog dialog;

    LoginOkClickListener(ShowLoginDialogRunnable parent, EditText loginText,
                         EditText passwordText, Dialog dialog) {
        this.parent = parent;
        this.loginText = loginText;
        this.passwordText = passwordText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        parent.task.username = loginText.getText().toString();

        // The raw password text is read once for each derived value and never stored in a field.
        parent.task.passwordHash = LicenseManager.computePassId(
                parent.task.username, passwordText.getText().toString());

        parent.task.passwordKey = HashUtil.hashWithSalt(
                parent.task.username,passwordText.getText().toString());

        dialog.dismiss();

        // An empty username or empty derived hash moves to the disconnected state, shows an error
        // toast and finishes the activity. The lock is still notified below so the worker thread
        // can return.
        if (parent.task.username.length() > 0 && parent.task.passwordHash.length() > 0) {
            parent.task.outerActivity.applyConnectionState(SyncState.AUTHENTICATING);
        } else {
            parent.task.outerActivity.applyConnectionState(SyncState.DISCONNECTED);
            ToastHelper.showToastResource(parent.task.outerActivity, R.string.account_creation_login_error,
                    2);
            parent.task.outerActivity.finish();
        }

        synchronized (parent.lock) {
            parent.lock.notify();
        }
    }
}
