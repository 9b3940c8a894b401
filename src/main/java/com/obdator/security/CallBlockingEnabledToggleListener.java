/*
 * Writes the block-callers toggle's checked state to the call-blocking-enabled preference. It
 * reruns the activity's onStarted only when setBooleanIfChanged returns true.
 */
package com.obdator.security;

import android.view.View;

class CallBlockingEnabledToggleListener implements View.OnClickListener {
    final NewCallBlockingActivity activity;

    CallBlockingEnabledToggleListener(NewCallBlockingActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (PrefsStore.setBooleanIfChanged(activity.getApplicationContext(), "PREF_CALL_BLOCKING_ENABLED", activity.blockCallersToggle.isChecked())) {
            activity.onStarted();
        }
    }
}
