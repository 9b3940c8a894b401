/*
 * Click handler that opens the mobile portal dialog through the activity.
 */
package com.obdator.security;

import android.view.View;

class SetMobilePortalListener implements View.OnClickListener {
    final SupportActivity activity;

    SetMobilePortalListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMobilePortalDialog();
    }
}
