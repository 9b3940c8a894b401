/*
 * Passes the name held by the RenameDeviceThread to the listener's api, then makes the activity
 * reconnect.
 */
package com.obdator.security.sync;

class StartupSyncRunnable implements Runnable {
    final RenameDeviceThread holder;

    StartupSyncRunnable(RenameDeviceThread holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.listener.api.setDeviceName(holder.name);
        holder.listener.activity.reconnect();
    }
}
