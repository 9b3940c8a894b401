package com.obdator.security.sync;

import android.content.Context;

/**
 * Runs the sync cache's background refresh for the listener's path on its own thread, using the
 * application context of the listener's activity.
 */
class RemoveItemThread extends Thread
{
	final RemoveClickListener listener;
	
	RemoveItemThread( RemoveClickListener listener )
	{
		this.listener = listener;
	}
	
	public void run()
	{
		Context context = listener.activity.getApplicationContext();
		String remoteItemId = listener.path;
		
		SyncCache.refreshInBackground( context, remoteItemId );
	}
}
