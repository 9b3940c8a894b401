/*
 * Click handler that asks ScanService to run a license check.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class ForceLicenseCheckListener implements View.OnClickListener {
    final SupportActivity activity;

    ForceLicenseCheckListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent is explicit, and ScanService has to recognise this exact action string.
        Intent licenseCheckIntent = new Intent("ACTION_LICENSE_CHECK").setClass(activity, ScanService.class);
        activity.startService(licenseCheckIntent);
    }
}
