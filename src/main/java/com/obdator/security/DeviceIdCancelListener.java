/*
 * Dialog button handler that does nothing on click, so choosing it leaves the device ID unchanged.
 */
package com.obdator.security;

import android.content.DialogInterface;

class DeviceIdCancelListener implements DialogInterface.OnClickListener {
    final SupportActivity activity;

    DeviceIdCancelListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
