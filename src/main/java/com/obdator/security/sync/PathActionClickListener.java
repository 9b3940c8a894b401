/*
 * Dialog handler that deletes one local item through the activity's deleteLocalItem when clicked.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class PathActionClickListener implements DialogInterface.OnClickListener
{

    final BrowseLocalBaseActivity activity;
    final String path;

    PathActionClickListener(BrowseLocalBaseActivity activity2, String s)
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
