/*
 * For each path in the listener's array, runs SyncCache.refreshInBackground and then notifies the
 * activity, so onSyncedFoldersChanged fires once per path, all on this thread.
 */
package com.obdator.security.sync;

class MultiRemoveThread extends Thread
{

    final MultiDeleteClickListener owner;

    MultiRemoveThread(MultiDeleteClickListener multideleteclicklistener)
    {
        owner = multideleteclicklistener;
    }

    @Override
    public void run()
    {
        String as[] = owner.paths;
        int j = as.length;
        for(int i = 0; i < j; i++)
        {
            String s = as[i];
            SyncCache.refreshInBackground(owner.activity.getApplicationContext(), s);
            owner.activity.onSyncedFoldersChanged();
        }

    }
}
