/*
 * Click handler that resets the stored license information through LicenseManager and shows a long
 * toast.
 */
package com.obdator.security;

import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

class ResetLicenseInfoListener implements View.OnClickListener {
    final SupportActivity activity;

    ResetLicenseInfoListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LicenseManager.resetLicense(activity);
        // The toast appears whatever resetLicense did, since it reports no result.
        Toast.makeText(activity, R.string.support_license_info_reset, Toast.LENGTH_LONG).show();
    }
}
