/*
 * Renames this device's storage container on the server, away from the UI thread.
 */
package com.obdator.security.sync;

class RenameDeviceThread
        extends Thread {

    final RenameDeviceListener listener;
    final String name;

    RenameDeviceThread(RenameDeviceListener renameDeviceListener, String newName) {
        this.listener = renameDeviceListener;
        this.name = newName;
    }

    @Override
    public void run() {
        try {

            StorageApiClient api = this.listener.api.getApi();
            if(api.renameContainer(this.listener.api.getContainerGuid(), this.name)) {

                // The follow-up runs on the UI thread only when the rename call returns true. A
                // false result or an exception leaves the screen as it was.
                this.listener.activity.runOnUiThread(new StartupSyncRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
