/*
 * Writes the detect-from-blocked toggle's checked state to the matching preference key. The
 * activity's onStarted is rerun only when setBooleanIfChanged returns true.
 */
package com.obdator.security;

import android.view.View;

class CallBlockingMsmFromBlockedToggleListener implements View.OnClickListener {
    final NewCallBlockingActivity activity;

    CallBlockingMsmFromBlockedToggleListener(NewCallBlockingActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (PrefsStore.setBooleanIfChanged(activity.getApplicationContext(), "PREF_DETECT_MSM_FROM_BLOCKED_NUMBERS", activity.detectFromBlockedToggle.isChecked())) {
            activity.onStarted();
        }
    }
}
