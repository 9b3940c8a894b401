package com.obdator.security;

import android.view.View;

/**
 * Clears the shared showingResults flag before calling refreshState, so the refresh already sees
 * results as no longer showing.
 */
class AvProtectionStopClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionStopClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        NewAvProtectionActivity.showingResults = false;
        activity.refreshState();
    }
}
