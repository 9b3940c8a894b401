/*
 * A click cancels the scan through the activity's cancelScan; nothing else is refreshed here.
 */
package com.obdator.security;

import android.view.View;

class AvProtectionRefreshClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionRefreshClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        activity.cancelScan();
    }
}
