package com.obdator.security.sync;

import android.content.DialogInterface;

/**
 * Dialog confirm handler that starts a background cache refresh for the picture's path, then
 * removes the picture at the stored position from the activity.
 */
class RemoveClickListener implements DialogInterface.OnClickListener
{
	final BrowsePicturesActivity activity;
	final String path;
	final int position;
	
	RemoveClickListener( BrowsePicturesActivity activity, String path, int position )
	{
		this.activity = activity;
		this.path = path;
		this.position = position;
	}
	
	public void onClick( DialogInterface dialog, int which )
	{
		RemoveItemThread thread = new RemoveItemThread( this );
		thread.start();
		
		// The thread is only started, so the picture is removed without waiting for the refresh.
		activity.deletePicture( position );
	}
}
