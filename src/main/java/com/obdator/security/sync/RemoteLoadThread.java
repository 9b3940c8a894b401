/*
 * Worker thread that turns a remote item path of the form guid:item into a readable path and hands
 * it to the activity on the UI thread. The first part names the container and the second the item;
 * in getItemPath's answer, __root is replaced with the container's name. Paths without a colon
 * show nothing, and API failures are only printed.
 */
package com.obdator.security.sync;

class RemoteLoadThread extends Thread
{

    final BrowseLocalBaseActivity activity;
    final String path;

    RemoteLoadThread(BrowseLocalBaseActivity activity2, String s)
    {
        activity = activity2;
        path = s;
    }

    @Override
    public void run()
    {
        if(path != null && path.contains(":"))
        {
            // split drops trailing empty strings, so "abc:" yields one part and is skipped; any
            // parts after the second are ignored.
            String as[] = path.split(":");
            if(as.length > 1)
            {
                String s = as[0];
                String s1 = as[1];
                StorageApiClient storageapiclient = SyncDeviceManager.getInstance(activity.getApplicationContext()).getApi();
                try
                {
                    String s2 = storageapiclient.getItemPath(s, s1);
                    s2 = s2.replace("__root", SyncDeviceManager.getInstance(activity.getApplicationContext()).getContainerNameByGuid(s));
                    ApplyResultRunnable applyresultrunnable = new ApplyResultRunnable(this, s2);
                    activity.runOnUiThread(applyresultrunnable);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }
}
