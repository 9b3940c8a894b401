/*
 * OK handler of the rename dialog. It checks the typed name and starts a background rename only
 * for a new, valid name.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

class RenameDeviceListener
        implements DialogInterface.OnClickListener {

    final SyncActivity activity;
    final EditText editText;
    final String currentName;
    final SyncDeviceManager api;

    RenameDeviceListener(SyncActivity activity, EditText editText, String currentName, SyncDeviceManager api) {
        this.activity = activity;
        this.editText = editText;
        this.currentName = currentName;
        this.api = api;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Because the input is trimmed first, " my phone " against a current "My Phone" counts as
        // unchanged and is silently ignored.
        String newName = this.editText.getText().toString().trim();
        if ((!this.currentName.equalsIgnoreCase(newName)) && (this.activity.isValidDeviceName(newName))) {
            new RenameDeviceThread(this, newName).start();
        } else if (this.currentName.equalsIgnoreCase(newName)) {
            return;
        }else {
            // Reached only when the name changed but failed isValidDeviceName.
            ToastHelper.showToastResource(this.activity, R.string.sync_invalid_device_name, 1);
        }
    }
    
}
