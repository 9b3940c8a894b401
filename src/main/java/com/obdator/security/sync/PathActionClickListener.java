package com.obdator.security.sync;

import android.content.DialogInterface;

/**
 * On any dialog button, deletes the local item at path through the activity.
 */
class PathActionClickListener implements DialogInterface.OnClickListener
{

    final BrowseLocalActivity2 activity;
    final String path;

    PathActionClickListener(BrowseLocalActivity2 activity2, String s)
    {
        activity = activity2;
        path = s;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.deleteLocalItem(path);
    }
}
