/*
 * On confirm, hands the path array to a MultiRemoveThread, which reads paths and activity from
 * this listener, so the SyncCache work runs off the dialog click.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class MultiDeleteClickListener implements DialogInterface.OnClickListener
{

    final BrowseLocalBaseActivity activity;
    final String paths[];

    MultiDeleteClickListener(BrowseLocalBaseActivity activity2, String as[])
    {
        activity = activity2;
        paths = as;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        (new MultiRemoveThread(this)).start();
    }
}
