/*
 * Confirm handler for dropping a folder from sync. It always removes the sync record, and deletes
 * the files on disk only when the dialog's checkbox is ticked.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

class DeleteConfirmListener
        implements DialogInterface.OnClickListener {

    final SyncActivity activity;
    final String path;
    final Context context;
    final String name;
    final CheckBox checkBox;

    DeleteConfirmListener(SyncActivity activity, String path, Context context, String name, CheckBox checkBox) {
        this.activity = activity;
        this.path = path;
        this.context = context;
        this.name = name;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The current user's path is cleared as the favorite sync; any other folder is removed by
        // its name.
        if (this.activity.isCurrentUser(this.path)) {
            SyncCache.clearFavoriteSync(this.context);
        } else {
            SyncCache.removeSyncedFolder(this.context, this.name);
        }
        // A null path skips deletion even when the box is ticked. The view refreshes only after
        // files are deleted.
        if ((this.checkBox.isChecked()) && (this.path != null)) {
            FileUtils.deleteRecursively(new File(this.path));
            BrowseLocalBaseActivity.onPathDeleted(this.path);
            this.activity.refreshView();
        }
    }
    
}
