/*
 * A click starts a scan at once through startScanNow, the same call the scan listener makes.
 */
package com.obdator.security;

import android.view.View;

class AvProtectionRescanClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionRescanClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        activity.startScanNow();
    }
}
