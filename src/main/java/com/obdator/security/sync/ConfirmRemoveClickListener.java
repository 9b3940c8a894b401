/*
 * Deletes the local item straight away, then, when the checkbox is ticked and a remote path is
 * known, starts a RemoveThread that reads this listener's activity and remotePath to update
 * SyncCache on its own thread.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;
import android.widget.CheckBox;

class ConfirmRemoveClickListener implements DialogInterface.OnClickListener
{

    final BrowseLocalBaseActivity activity;
    final CheckBox checkBox;
    final String path;
    final String remotePath;

    ConfirmRemoveClickListener(BrowseLocalBaseActivity activity2, String s, CheckBox checkbox, String s1)
    {
        activity = activity2;
        path = s;
        checkBox = checkbox;
        remotePath = s1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.deleteLocalItem(path);
        if(checkBox.isChecked() && remotePath != null)
        {
            RemoveThread removethread = new RemoveThread(this);
            removethread.start();
        }
    }
}
