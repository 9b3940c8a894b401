/*
 * Deletes one remote item on its own thread through the device manager's storage API, then drops
 * the item from the local sync cache and invalidates the cached listing of its parent folder.
 */
package com.obdator.security.sync;

import android.content.Context;

import com.obdator.security.Logger;

final class DeleteItemThread extends Thread
{
	final Context context;
	final String itemId;
	final String containerId;
	final String parentId;
	final String itemName;

	DeleteItemThread( Context context, String itemId, String containerId, String parentId, String itemName )
	{
		this.context = context;
		this.itemId = itemId;
		this.containerId = containerId;
		this.parentId = parentId;
		this.itemName = itemName;
	}

	public void run()
	{
		try
		{
			SyncDeviceManager deviceManager = SyncDeviceManager.getInstance( context );
			StorageApiClient api = deviceManager.getApi();
			
			// The cache is updated only when the API reports success; a false return leaves the
			// cache untouched and logs nothing.
			if ( api.deleteItem( containerId, itemId ) )
			{
				SyncCache.removeRemoteItem( context, containerId, itemId, false );
				
				// Invalidate folder contents
				Logger.verbose( "DeviceDataSource::deleteItem successful; invalidating: " + containerId + ":" + parentId );
				SyncCache.invalidateFolder( context, api, containerId, parentId );
			}
		}
		catch( Exception ex )
		{
			// Any exception, including one from the cache calls, is logged with the item's name
			// and the thread then ends.
			Logger.error( "Failed to delete " + itemName, ex );
		}
	}
}
