/*
 * Deletes each File in the list recursively, in list order, during the dialog click, then
 * refreshes the browser once after all the deletions.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

class DeleteFilesClickListener implements DialogInterface.OnClickListener
{

    final BrowseLocalBaseActivity activity;
    final ArrayList files;

    DeleteFilesClickListener(BrowseLocalBaseActivity activity2, ArrayList arraylist)
    {
        activity = activity2;
        files = arraylist;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        for(java.util.Iterator iterator = files.iterator(); iterator.hasNext(); FileUtils.deleteRecursively((File)iterator.next()));
        activity.refresh();
    }
}
