package com.obdator.security.sync;

import android.content.Context;
import android.util.Pair;

import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * For each (name, remote id) pair, records a favorite and queues a transfer into the favorites
 * folder under a unique name.
 */
class QueueFilesCallback implements ListResultCallback {
	final BrowseLocalBaseActivity owner;

	QueueFilesCallback(BrowseLocalBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onListReady(ArrayList pairs) {
		String favoritesDir = BrowseBaseActivity.getFavoritesDir();
		Context context = this.owner.getApplicationContext();
		Iterator<Pair> iterator = pairs.iterator();
		while (iterator.hasNext()) {
			Pair pair = iterator.next();
			String name = (String) pair.first;
			String remoteId = (String) pair.second;
			// The third argument is true when offline: the name is then reserved at once.
			String uniqueName = BrowseLocalBaseActivity.makeUniqueName(name, name, !this.owner.isConnected());
			SyncCache.addFavorite(context, remoteId, name, uniqueName);
			// Uses the same unique name just stored with the favorite.
			TransferQueueFacade.enqueueDownload(context, remoteId, favoritesDir, uniqueName);
		}
		// One toast for the whole batch, shown even for an empty list.
		ToastHelper.showToastResource(context, R.string.sync_toast_files_queued_for_synchronization, 2);
	}
}
