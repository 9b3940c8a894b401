/*
 * Worker thread that asks SyncCache to refresh the listener's remote path, then tells the activity
 * that its synced folders changed, both on this thread.
 */
package com.obdator.security.sync;

class RemoveThread extends Thread
{

    final ConfirmRemoveClickListener owner;

    RemoveThread(ConfirmRemoveClickListener confirmremoveclicklistener)
    {
        owner = confirmremoveclicklistener;
    }

    @Override
    public void run()
    {
        SyncCache.refreshInBackground(owner.activity.getApplicationContext(), owner.remotePath);
        owner.activity.onSyncedFoldersChanged();
    }
}
