package com.obdator.security;

import android.view.View;

class AvProtectionQuarantineClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionQuarantineClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        // Quarantines all items; unlike the reset listener, showingResults is left unchanged.
        activity.quarantineAll();
    }
}
