/*
 * Runs on the UI thread to ask for a device name. It builds a dialog with a text field prefilled
 * with the current name and an OK button handled by DeviceNameOkClickListener. It carries the
 * ConnectTask, device manager and lock so that listener can store the name and wake the waiting
 * thread.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.obdator.security.complete.R;

class ShowDeviceNameDialogRunnable implements Runnable {
    final ConnectTask connectTask;
    final SyncDeviceManager deviceManager;
    final Activity activity;
    final Object lock;

    ShowDeviceNameDialogRunnable(ConnectTask connectTask, SyncDeviceManager deviceManager,
                                 Activity activity, Object lock) {
        this.connectTask = connectTask;
        this.deviceManager = deviceManager;
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public void run() {
        String initialName = deviceManager.getDeviceName();

        final EditText input = new EditText(activity);
        input.setText(initialName);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        // The dialog cannot be cancelled and has only a positive button, so OK is the sole exit
        // and the only path that notifies the lock.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sync_name_device)
                .setMessage(R.string.sync_name_device_message)
                .setView(input)
                .setPositiveButton(R.string.ok,
                        new DeviceNameOkClickListener(this, input, initialName))
                .setCancelable(false)
                .show();
    }
}
