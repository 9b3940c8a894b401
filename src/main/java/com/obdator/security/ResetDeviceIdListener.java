/*
 * Click handler that makes LicenseManager regenerate the device ID and shows a long toast.
 */
package com.obdator.security;

import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

class ResetDeviceIdListener implements View.OnClickListener {
    final SupportActivity activity;

    ResetDeviceIdListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LicenseManager.regenerateDeviceId(activity);
        // Toast.makeText accepts the string resource ID directly, so no getString call is needed.
        Toast.makeText(activity, R.string.support_device_id_reset, Toast.LENGTH_LONG).show();
    }
}
