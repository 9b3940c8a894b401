package com.obdator.security;

import android.view.View;

/**
 * Switches the protection screen to its results view. It sets the shared showingResults flag,
 * hides every box, then shows the scan results, in that order.
 */
class AvProtectionStartClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionStartClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        NewAvProtectionActivity.showingResults = true;
        activity.hideAllBoxes();
        activity.showScanResults();
    }
}
