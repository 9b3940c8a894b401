/*
 * Dialog confirm handler that removes a synced folder from SyncCache, then reloads the listing.
 * The local tree is deleted recursively only when the checkbox is ticked at click time and a local
 * path was given, and onPathDeleted is told about it afterwards.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

class ClearCacheClickListener implements DialogInterface.OnClickListener
{

    final BrowseLocalBaseActivity activity;
    final CheckBox checkBox;
    final String localPath;
    final String path;

    ClearCacheClickListener(BrowseLocalBaseActivity activity2, String s, CheckBox checkbox, String s1)
    {
        activity = activity2;
        path = s;
        checkBox = checkbox;
        localPath = s1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        SyncCache.removeSyncedFolder(activity.getApplicationContext(), path);
        if(checkBox.isChecked() && localPath != null)
        {
            FileUtils.deleteRecursively(new File(localPath));
            BrowseLocalBaseActivity.onPathDeleted(localPath);
        }
        activity.refresh();
    }
}
