/*
 * Handles OK on the device-name dialog. It stores the trimmed text if that text matches the
 * prefilled name, ignoring case, or passes the activity's name check. Otherwise it shows an
 * invalid-name toast.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

class DeviceNameOkClickListener implements DialogInterface.OnClickListener {
    final ShowDeviceNameDialogRunnable parent;
    final EditText nameText;
    final String originalName;

    DeviceNameOkClickListener(ShowDeviceNameDialogRunnable parent, EditText nameText,
                              String originalName) {
        this.parent = parent;
        this.nameText = nameText;
        this.originalName = originalName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = nameText.getText().toString().trim();

        if(originalName.equalsIgnoreCase(value) ||
                parent.connectTask.activity.isValidDeviceName(value)) {
            parent.deviceManager.setDeviceName(value);
        } else {
            ToastHelper.showToastResource(parent.activity, R.string.sync_invalid_device_name,
                    2);
        }

        synchronized(parent.lock)
        {
            // Wakes the waiting ConnectTask thread on both outcomes; without this, that thread
            // would stay blocked.
            parent.lock.notify();
        }
    }
}
