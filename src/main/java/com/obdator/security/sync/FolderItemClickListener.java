/*
 * Item click handler for a list shown in an alert dialog. The tapped position picks values from
 * the parallel arrays and opens the folder browser rooted there for the given request code. The
 * dialog is then dismissed.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class FolderItemClickListener implements AdapterView.OnItemClickListener
{
	final Activity activity;
	final int requestCode;
	final String[] names;
	final String[] ids;
	final String[] types;
	final AlertDialog dialog;

	FolderItemClickListener( Activity activity, int requestCode, String[] names, String[] ids, String[] types, AlertDialog dialog )
	{
		this.activity = activity;
		this.requestCode = requestCode;
		this.names = names;
		this.ids = ids;
		this.types = types;
		this.dialog = dialog;
	}

	public void onItemClick( AdapterView parent, View view, int position, long id )
	{
		// The arrays are indexed by list position, so each must be at least as long as the list.
		String destName = ids[position];
        String destId = types[position];
		
        BrowseFoldersActivity.launchFolderBrowserWithRoot( activity, requestCode, names, destName, destId );
		dialog.dismiss();
	}
}
