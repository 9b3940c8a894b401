/*
 * Shows the quarantine outcome on the protection screen. A pendingCode of 0 selects the plain
 * success text. Any other value is substituted into the some-failures format string, so a code of
 * 3 fills its placeholder with 3.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

class QuarantineCompleteRunnable implements Runnable {
    final NewAvProtectionActivity activity;

    QuarantineCompleteRunnable(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        String body;

        if (activity.pendingCode == 0) {
            body = activity.getString(R.string.quarantine_results_dlg_ok);
        } else {
            body = String.format(activity.getString(R.string.quarantine_results_dlg_some_failures), activity.pendingCode);
        }

        activity.showNormalResults(R.string.av_quarantine_complete, body);
        // The flag is set after the results are shown and before refreshState, so the refresh
        // treats the results view as active.
        NewAvProtectionActivity.showingResults = true;
        activity.refreshState();
    }
}
