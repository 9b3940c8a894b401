/*
 * Dialog button handler that saves the dialog's text as the license server host through
 * LicenseManager, then confirms with a long toast.
 */
package com.obdator.security;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obdator.security.complete.R;

class LicenseServerSaveListener implements DialogInterface.OnClickListener {
    final SupportActivity activity;
    final EditText input;

    LicenseServerSaveListener(SupportActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The host text is stored as typed; no format or empty check happens in this handler.
        LicenseManager.setLicenseServerHost(activity, input.getText().toString());
        Toast.makeText(activity, activity.getString(R.string.support_license_server_toast), Toast.LENGTH_LONG).show();
    }
}
