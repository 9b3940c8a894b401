/*
 * Clears the shared showingResults flag, then asks the activity to quarantine all items. The plain
 * quarantine listener makes the same call without clearing the flag.
 */
package com.obdator.security;

import android.view.View;

class AvProtectionResetQuarantineClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionResetQuarantineClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        NewAvProtectionActivity.showingResults = false;
        activity.quarantineAll();
    }
}
