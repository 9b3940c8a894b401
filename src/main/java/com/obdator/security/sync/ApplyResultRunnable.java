/*
 * Carries a result string from RemoteLoadThread onto the UI thread, where run hands it to the
 * activity's showItemInfo.
 */
package com.obdator.security.sync;

class ApplyResultRunnable implements Runnable
{

    final RemoteLoadThread owner;
    final String result;

    ApplyResultRunnable(RemoteLoadThread remoteloadthread, String s)
    {
        owner = remoteloadthread;
        result = s;
    }

    @Override
    public void run()
    {
        owner.activity.showItemInfo(result);
    }
}
