/*
 * Background task that queues uploads in one of two ways. It either walks each file in a list as a
 * tree into a given sync folder and container, or sends each path in a set to the device's
 * container path. The array form takes precedence when both are set. With neither set, nothing is
 * queued and no toast appears. After queuing, onPostExecute shows a toast saying the files were
 * queued for upload.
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
import java.util.HashSet;
import java.util.Iterator;

class UploadSelectedTask extends BackgroundTask<Void, Void, Boolean>
{
	private ProgressDialog progressDialog = null;
	private String syncFolderId;
	private String containerId;
	private HashSet selectedPaths = null;
	private String[] selectedFiles = null;
	private Context context;

	/**
	 * Shared by both public constructors; it keeps only the application context, or leaves context
	 * null when the activity is null.
	 */
	private UploadSelectedTask( Activity activity )
	{
		if ( activity != null )
			context = activity.getApplicationContext();
	}

	public UploadSelectedTask( Activity activity, String[] selectedFiles, String syncFolderId, String containerId )
	{
		this( activity );
		
		this.selectedFiles = selectedFiles;
		this.syncFolderId = syncFolderId;
		this.containerId = containerId;
	}
	
	public UploadSelectedTask( Activity activity, HashSet paths )
	{
		this( activity );
		
		selectedPaths = paths;
	}
	
	@Override
	protected Boolean doInBackground( Void... params )
	{
		boolean result = false;
		
		if ( selectedFiles != null )
		{	
			for ( String fileName : selectedFiles )
			{
				File fileObj = new File( fileName );
				BrowseLocalBaseActivity.queueUploadTree( context, syncFolderId, containerId, fileObj );
			}
			// Success means the files were queued, not that any upload has finished.
			result = true;
		}
		else if ( selectedPaths != null )
		{
			SyncDeviceManager deviceManager = SyncDeviceManager.getInstance( context );
			// The container path is looked up once and reused for every selected path.
			String containerPath = deviceManager.getContainerPath( true );
					         
			Iterator it = selectedPaths.iterator();
		
			while ( it.hasNext() )
			{
				String pathName = (String) it.next();
				BrowseLocalBaseActivity.queueUpload( context, pathName, containerPath );
			}
			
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
			ToastHelper.showToastResource( context, R.string.sync_toast_files_queued_for_upload, Toast.LENGTH_LONG );
		}
	}
}
