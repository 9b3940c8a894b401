/*
 * Runnable that reloads the activity's current folder by calling refresh.
 */
package com.obdator.security.sync;

class RefreshRunnable implements Runnable
{

    final BrowseLocalBaseActivity activity;

    RefreshRunnable(BrowseLocalBaseActivity activity2)
    {
        activity = activity2;
    }

    @Override
    public void run()
    {
        activity.refresh();
    }
}
