/*
 * Dialog confirm handler that marks a path unsynced in SyncCache, then, when the checkbox is
 * ticked and a local path exists, deletes that local tree recursively and reports it through
 * onPathDeleted.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

class ClearFolderClickListener implements DialogInterface.OnClickListener
{

    final BrowseLocalBaseActivity activity;
    final CheckBox checkBox;
    final String localPath;
    final String path;

    ClearFolderClickListener(BrowseLocalBaseActivity activity2, String s, CheckBox checkbox, String s1)
    {
        activity = activity2;
        path = s;
        checkBox = checkbox;
        localPath = s1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        SyncCache.markUnsynced(activity.getApplicationContext(), path);
        if(checkBox.isChecked() && localPath != null)
        {
            FileUtils.deleteRecursively(new File(localPath));
            BrowseLocalBaseActivity.onPathDeleted(localPath);
        }
        // The refresh runs whether or not anything was deleted, so the list shows the new sync
        // state.
        activity.refresh();
    }
}
