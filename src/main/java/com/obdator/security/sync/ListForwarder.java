package com.obdator.security.sync;

import java.util.ArrayList;

/**
 * Passes the list on as given, with no conversion of its elements.
 */
class ListForwarder implements PathListCallback
{
	final SyncManager manager;
	
	ListForwarder( SyncManager manager )
	{
		this.manager = manager;
	}

	public void onPathsReady( ArrayList paths )
	{
		manager.pickDownloadDestination( paths );
	}
}
