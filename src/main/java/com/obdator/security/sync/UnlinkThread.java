/*
 * Runs the unlink away from the UI thread. The unlink deletes the server's linked-device record
 * and clears the stored credentials.
 */
package com.obdator.security.sync;

class UnlinkThread
        extends Thread {

    final SyncActivity activity;
    final SyncDeviceManager api;

    UnlinkThread(SyncActivity activity, SyncDeviceManager api) {
        this.activity = activity;
        this.api = api;
    }

    @Override
    public void run() {
        this.api.unlink();
        this.activity.runOnUiThread(new UnlinkFinishTask(this));
    }
    
}
