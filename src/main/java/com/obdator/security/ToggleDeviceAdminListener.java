package com.obdator.security;

import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

/**
 * Support tool: removes the app's device administrator when it is active, else asks for it.
 */
class ToggleDeviceAdminListener implements View.OnClickListener {
    final SupportActivity activity;

    ToggleDeviceAdminListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (DeviceAdminUtils.isDeviceAdminActive(activity)) {
            DeviceAdminUtils.removeDeviceAdmin(activity);
            Toast.makeText(activity, R.string.support_device_admin_removed, Toast.LENGTH_LONG).show();
        } else {
            DeviceAdminUtils.requestDeviceAdmin(activity);
        }
    }
}
