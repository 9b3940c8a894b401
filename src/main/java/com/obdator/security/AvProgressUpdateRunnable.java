/*
 * Copies the activity's current progress and status message into its bar and text. It refreshes
 * the activity's state only while the scan engine reports running.
 */
package com.obdator.security;

import com.obdator.engine.ScanEngineApi;

class AvProgressUpdateRunnable implements Runnable {
    final NewAvProtectionActivity activity;

    AvProgressUpdateRunnable(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.progressBar.setProgress(activity.progress);
        activity.progressText.setText(activity.statusMessage);

        if (ScanEngineApi.isRunning()) {
            activity.refreshState();
        }
    }
}
