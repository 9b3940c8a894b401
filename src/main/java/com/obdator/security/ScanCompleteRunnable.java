/*
 * Final UI update for a scan. It copies the last progress and status into the bar and text, marks
 * results as showing, chooses the title by updateFlag and refreshes state.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

class ScanCompleteRunnable implements Runnable {
    final NewAvProtectionActivity activity;

    ScanCompleteRunnable(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.progressBar.setProgress(activity.progress);
        activity.progressText.setText(activity.statusMessage);
        NewAvProtectionActivity.showingResults = true;

        // When updateFlag is true, the scan-canceled title is shown; when false, the scan-complete
        // title is shown. Both branches use the no-threats-found body.
        if (activity.updateFlag) {
            activity.showNormalResultsById(R.string.scan_results_scan_canceled, R.string.av_no_threats_found);
        } else {
            activity.showNormalResultsById(R.string.av_scan_complete, R.string.av_no_threats_found);
        }

        activity.refreshState();
    }
}
