/*
 * Dialog confirm handler that runs an upload task for the chosen set of local paths, using the
 * owning activity.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

import java.util.HashSet;

class UploadClickListener implements DialogInterface.OnClickListener
{
	final BrowseLocalBaseActivity manager;
	final HashSet selectedPaths;
	
	UploadClickListener( BrowseLocalBaseActivity manager, HashSet selectedPaths )
	{
		this.manager = manager;
		this.selectedPaths = selectedPaths;
	}
	
	public void onClick( DialogInterface dialog, int which )
	{
		UploadSelectedTask task = new UploadSelectedTask( manager, selectedPaths );
		task.execute();
	}
}
