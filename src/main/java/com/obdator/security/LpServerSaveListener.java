/*
 * Dialog button handler that validates and saves the dialog's text as the LP server address.
 */
package com.obdator.security;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obdator.security.complete.R;

class LpServerSaveListener implements DialogInterface.OnClickListener {
    final SupportActivity activity;
    final EditText input;

    LpServerSaveListener(SupportActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newLpServer = input.getText().toString();
        // Empty text, the literal default-host string, or text not starting with "http" restores
        // the default through resetLpServer, with no toast. For example "myhost" is reset, while
        // "http-anything" passes, since only the prefix is checked.
        if (newLpServer.length() <= 0 || newLpServer.equals("https://<default host>/") || !newLpServer.startsWith("http")) {
            activity.resetLpServer();
        } else {
            PrefsStore.setStringPref(activity, "PREF_LP_SVR", newLpServer);
            Toast.makeText(activity, activity.getString(R.string.support_lp_server_toast), Toast.LENGTH_LONG).show();
        }
    }
}
