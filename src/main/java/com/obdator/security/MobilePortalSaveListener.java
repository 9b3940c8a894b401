/*
 * Dialog button handler that saves the dialog's text as the mobile portal host through
 * PasswordManager, then confirms with a long toast.
 */
package com.obdator.security;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obdator.security.complete.R;

class MobilePortalSaveListener implements DialogInterface.OnClickListener {
    final SupportActivity activity;
    final EditText input;

    MobilePortalSaveListener(SupportActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The application context is passed here rather than the activity itself.
        PasswordManager.setMobilePortalHost(activity.getApplicationContext(), input.getText().toString());
        Toast.makeText(activity, activity.getString(R.string.support_mobile_portal_toast), Toast.LENGTH_LONG).show();
    }
}
