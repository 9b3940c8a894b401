/*
 * Connects the sync screen in three steps. onPreExecute shows the connecting state. doInBackground
 * makes sure the device has a name, then loads the container list into the static syncedFolders.
 * onPostExecute applies the connected or authenticated state and refreshes the folder list. Naming
 * may block the worker thread while a dialog runs on the UI thread; the dialog's OK handler wakes
 * it through a per-call lock object.
 */
package com.obdator.security.sync;

import com.obdator.security.BackgroundTask;
import com.obdator.security.PrefsStore;

class ConnectTask extends BackgroundTask<Void, Void, Boolean> {
    final SyncActivity activity;

    ConnectTask(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (!activity.isFinishing()) {
            activity.applyConnectionState(SyncState.CONNECTING);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean connected = false;

        if(ensureDeviceRegistered()) {
            SyncActivity.syncedFolders = SyncDeviceManager.getInstance(
                    activity.getApplicationContext()).refreshContainers();
            // The connection counts as made only when at least one container comes back. An
            // interrupted naming wait leaves syncedFolders untouched and yields false.
            connected = SyncActivity.syncedFolders.size() > 0;
        }
        return connected;
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (connected) {
            activity.applyConnectionState(SyncState.CONNECTED);

            activity.onSyncRefresh();
            // update the display
            activity.refreshView();
        } else {
            activity.applyConnectionState(SyncState.AUTHENTICATED);
        }

        // The folder list is refreshed on both outcomes.
        activity.refreshFolderList();
    }

    private synchronized boolean ensureDeviceRegistered() {
        final Object lock = new Object();

        SyncActivity activity = this.activity;
        SyncDeviceManager deviceManager = SyncDeviceManager.getInstance(activity);

        if(!deviceManager.hasDeviceName()) {
            String potentialDeviceName = PrefsStore.getStringPrefOrDefault(
                    activity, "PREF_SYNC_MY_DEVICE_LABEL");

            if(this.activity.isValidDeviceName(potentialDeviceName)) {
                deviceManager.setDeviceName(potentialDeviceName);
            }
        }

        // keep asking for a device name until a valid one has been set
        while(!deviceManager.hasDeviceName()) {
            this.activity.runOnUiThread(new ShowDeviceNameDialogRunnable(this, deviceManager, activity, lock));

            try {
                synchronized (lock) {
                    // The dialog's OK handler wakes this wait whether or not it accepted the name;
                    // the loop then checks again and shows a fresh dialog if no name is set.
                    lock.wait();
                }
            } catch (InterruptedException interruptedException) {
                return false;
            }
        }

        return true;
    }
}
