/*
 * Writes the malicious-links toggle's checked state to the block-malicious-SMS-links preference.
 * The activity's onStarted is rerun only when setBooleanIfChanged returns true for that key.
 */
package com.obdator.security;

import android.view.View;

class CallBlockingMaliciousSmsLinksToggleListener implements View.OnClickListener {
    final NewCallBlockingActivity activity;

    CallBlockingMaliciousSmsLinksToggleListener(NewCallBlockingActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (PrefsStore.setBooleanIfChanged(activity.getApplicationContext(), "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS", activity.blockMaliciousLinksToggle.isChecked())) {
            activity.onStarted();
        }
    }
}
