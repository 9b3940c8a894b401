/*
 * Click handler that opens the license server dialog through the activity.
 */
package com.obdator.security;

import android.view.View;

class SetLicenseServerHostListener implements View.OnClickListener {
    final SupportActivity activity;

    SetLicenseServerHostListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLicenseServerDialog();
    }
}
