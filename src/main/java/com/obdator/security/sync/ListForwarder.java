package com.obdator.security.sync;

import java.util.ArrayList;

/**
 * Hands the chosen files unchanged to the owner's delete confirmation.
 */
class ListForwarder implements PathListCallback
{
	final BrowseLocalBaseActivity manager;
	
	ListForwarder( BrowseLocalBaseActivity manager )
	{
		this.manager = manager;
	}

	public void onPathsReady( ArrayList paths )
	{
		manager.confirmDeleteItems( paths );
	}
}
