/*
 * Background thread that syncs one local folder, or only checks online status when the path
 * belongs to the current user.
 */
package com.obdator.security.sync;

class ContainerSyncThread
        extends Thread {

    final SyncActivity activity;
    final String path;
    final String name;

    ContainerSyncThread(SyncActivity activity, String path, String name) {
        this.activity = activity;
        this.path = path;
        this.name = name;
    }

    @Override
    public void run() {
        if (this.activity.isCurrentUser(this.path)) {
            BrowseLocalBaseActivity.isOnline(this.activity.getApplicationContext());
        } else {
            // The path gets a trailing separator before syncing, so it is passed in directory
            // form.
            BrowseLocalBaseActivity.syncLocalFolder(this.activity.getApplicationContext(), FileUtils.addTrailingSeparator(this.path), this.name);
        }
    }
    
}
