/*
 * A click starts a scan right away via startScanNow; the rescan listener makes the identical call.
 */
package com.obdator.security;

import android.view.View;

class AvProtectionScanClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionScanClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        activity.startScanNow();
    }
}
