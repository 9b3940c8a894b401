/*
 * Clears stale sync cache entries on a background thread while an indeterminate progress dialog is
 * shown. A timestamp in preferences throttles the work. The constructor shows the dialog.
 * doInBackground clears old entries only when the last cleanup is old enough, then stores the new
 * time. onPostExecute dismisses the dialog.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obdator.security.BackgroundTask;
import com.obdator.security.Logger;
import com.obdator.security.PrefsStore;
import com.obdator.security.complete.R;

import java.util.Date;

class CacheCleanupTask extends BackgroundTask<Void, Void, Boolean> {
    final SyncActivity activity;
    ProgressDialog progressDialog = null;

    public CacheCleanupTask(SyncActivity activity, Activity context) {
        this.activity = activity;

        try {
            // If the dialog cannot be shown, progressDialog stays null and onPostExecute skips the
            // dismiss.
            progressDialog = ProgressDialog.show(context, "",
                    activity.getString(R.string.loading), true);
        } catch(Exception eIgnored) {
            progressDialog = null;
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            long now = (new Date()).getTime();
            // Example: a stored time 8 hours ago is earlier than now minus 25,200,000 ms, so
            // cleanup runs; a time 6 hours ago skips it.
            long lastCacheCleanup = PrefsStore.getLongPrefOrDefault(
                    activity.getApplicationContext(),
                    "PREF_SYNC_CACHE_LAST_CLEANUP");

            // clean up at most every 7 hours, dropping entries older than 7 days
            if (lastCacheCleanup < (now - (60 * 60 * 7 * 1000))) {
                FileUtils.clearSyncCache(604800000L);
                PrefsStore.setLongPref(
                        activity.getApplicationContext(),
                        "PREF_SYNC_CACHE_LAST_CLEANUP", now);
            }
        } catch (Exception eX) {
            Logger.info("Exception while clearing remote file cache folder: ", eX);
        }

        // Returns true even when cleanup throws, because failures are only logged.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
