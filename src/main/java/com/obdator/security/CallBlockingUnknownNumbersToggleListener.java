/*
 * Writes the block-unknown toggle's checked state to the block-unknown-numbers preference. The
 * activity's onStarted is rerun only when setBooleanIfChanged returns true.
 */
package com.obdator.security;

import android.view.View;

class CallBlockingUnknownNumbersToggleListener implements View.OnClickListener {
    final NewCallBlockingActivity activity;

    CallBlockingUnknownNumbersToggleListener(NewCallBlockingActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (PrefsStore.setBooleanIfChanged(activity.getApplicationContext(), "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS", activity.blockUnknownToggle.isChecked())) {
            activity.onStarted();
        }
    }
}
