/*
 * Background task that walks a remote folder tree and queues a download for every file in it,
 * mirroring the folder structure under a local folder. doInBackground expects exactly two
 * parameters, the local folder and the remote container path. queueFolder recurses into each
 * subfolder with that subfolder's name appended to the local path. onPostExecute shows a toast
 * once queuing has finished.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.obdator.security.BackgroundTask;
import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

class DownloadFoldersTask extends BackgroundTask<String, Void, Boolean>
{
	private ProgressDialog progressDialog = null;
	private Context context;

	public DownloadFoldersTask( Activity activity )
	{
		// Only the application context is kept; a null activity leaves context null.
		if ( activity != null )
			context = activity.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground( String... params )
	{
		Boolean result = false;
		
		// Any other parameter count skips all work and returns false, so no toast is shown.
		if ( params.length == 2 )
		{
			String localFolder = params[0];
			String containerPath = params[1];
			
			queueFolder( localFolder, containerPath );
			result = true;
		}
		
		return ( result );
	}

	@Override
	protected void onPostExecute( Boolean result )
	{
		if ( progressDialog != null )
			progressDialog.dismiss();
		
		if ( result )
		{
			ToastHelper.showToastResource( context, R.string.sync_toast_files_queued_for_download, Toast.LENGTH_LONG );
		}
	}
	
	// Queues every file below the remote folder, recursing into subfolders
	private void queueFolder( String localFolder, String containerPath )
	{
		HashMap hmChildFolders = BrowseBaseActivity.loadFileList( context, containerPath, false, "" );
		if ( hmChildFolders != null && hmChildFolders.size() > 0 )
		{
			Iterator it = hmChildFolders.values().iterator();
			
			while ( it.hasNext() )
			{
				HashMap fileEntry = (HashMap) it.next();
				String isFolder = (String) fileEntry.get( "isfolder" );
				
				// Entries are maps whose isfolder value is the string 1 for folders; any other
				// value is treated as a file.
				if ( isFolder.equals( "1" ) )
				{
					String containerName = (String) fileEntry.get( "name" );
					// The local folder must already end in a separator; for example /sdcard/Sync/
					// and subfolder Photos give /sdcard/Sync/Photos/.
					String childLocalFolder = localFolder + containerName + File.separator;
					String childContainerPath = (String) fileEntry.get( "url" );
					queueFolder( childLocalFolder, childContainerPath );
				}
				else
				{
					String url = (String) fileEntry.get( "url" );
					String destPathName = (String) fileEntry.get( "name" );
					TransferQueueFacade.enqueueDownload( context, url, localFolder, destPathName );
				}
			}
		}
	}
}
