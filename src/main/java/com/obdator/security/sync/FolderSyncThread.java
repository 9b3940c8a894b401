package com.obdator.security.sync;

import android.content.Context;

import com.obdator.security.Logger;

/**
 * Syncs a folder off the UI thread: optionally resolves the remote URI, records the folder, then
 * syncs its contents.
 */
class FolderSyncThread extends Thread {
	final BrowseLocalBaseActivity owner;
	final String uri;
	final boolean resolveRemote;
	final Context context;
	final String folderPath;
	final String localFolder;
	final String remoteFolder;
	final boolean removeLocal;

	FolderSyncThread(BrowseLocalBaseActivity owner, String uri, boolean resolveRemote, Context context, String folderPath, String localFolder, String remoteFolder, boolean removeLocal) {
		this.owner = owner;
		this.uri = uri;
		this.resolveRemote = resolveRemote;
		this.context = context;
		this.folderPath = folderPath;
		this.localFolder = localFolder;
		this.remoteFolder = remoteFolder;
		this.removeLocal = removeLocal;
	}

	@Override
	public void run() {
		String remoteUri = uri;
		if (resolveRemote) {
			remoteUri = SyncCache.resolveFolderIds(context, folderPath, localFolder, remoteFolder, false);
		}

		// Only when removeLocal is true is the folder recorded and the owner notified.
		if (removeLocal) {
			SyncCache.addSyncedFolder(context, folderPath, remoteUri);
			owner.onSyncedFoldersChanged();
		}

		// An empty URI, or none when the remote folder could not be resolved, gives no remote
		// target, so nothing is synced and only an error is logged.
		if (remoteUri != null && remoteUri.length() > 0) {
			BrowseLocalBaseActivity.syncLocalFolder(context, FileUtils.addTrailingSeparator(folderPath), remoteUri);
		} else {
			Logger.error("Folder sync failed because remoteUri is empty!!!");
		}
	}
}
