/*
 * Dialog button handler that does nothing on click, so choosing it leaves the mobile portal host
 * unchanged.
 */
package com.obdator.security;

import android.content.DialogInterface;

class MobilePortalCancelListener implements DialogInterface.OnClickListener {
    final SupportActivity activity;

    MobilePortalCancelListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
