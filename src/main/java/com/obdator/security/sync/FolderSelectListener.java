/*
 * Click handler that returns the chosen folder to the caller: it puts the path under the
 * folder-result extra of the activity's own intent, sets RESULT_OK and finishes.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FolderSelectListener implements View.OnClickListener
{
	final BrowseFoldersActivity activity;

	FolderSelectListener( BrowseFoldersActivity activity )
	{
		this.activity = activity;
	}

	public void onClick( View view )
	{
		Intent intent = activity.getIntent();
		
		String selectedPath = activity.getRemoteFullPath();
		// With no remote full path available, this falls back to the browser's current path passed
		// through resolvePath.
		if ( selectedPath == null )
		{
			String currPath = activity.getCurrentPath();
			selectedPath = BrowseBaseActivity.resolvePath( currPath );
		}
		
		intent.putExtra( "folder-result", selectedPath );
		
		activity.setResult( Activity.RESULT_OK, intent );
		activity.finish();
	}
}
