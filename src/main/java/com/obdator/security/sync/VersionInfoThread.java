/*
 * Builds the info text on a background thread and posts it to the UI thread for display.
 */
package com.obdator.security.sync;

import com.obdator.security.complete.R;

class VersionInfoThread
        extends Thread {

    final SyncActivity activity;

    VersionInfoThread(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
            // Three lines joined by \r\n: the version label with versionName, the state label with
            // SyncActivity.statusText, then the account info.
            String msg = this.activity.getString(R.string.sync_info_version_colon) + " " + versionName + "\r\n" + this.activity.getString(R.string.sync_info_state_colon) + " " + SyncActivity.statusText + "\r\n" + this.activity.getAccountInfoText();
            this.activity.runOnUiThread(new VersionInfoTask(this, msg));
        } catch (Exception e) {
            // Any failure, such as a package lookup error, is only printed, and no dialog appears.
            e.printStackTrace();
        }
    }

}
