package com.obdator.security.sync;

import android.widget.TextView;

import com.obdator.security.BackgroundTask;
import com.obdator.security.complete.R;

import java.util.HashMap;

/**
 * Loads a folder listing in the background and shows it only if the user is still on the requested
 * path.
 */
class FolderLoadTask extends BackgroundTask {
	final BrowseBaseActivity activity;
	private HashMap loadedEntries = null;
	private String requestedPath;
	private String folderSpec;

	FolderLoadTask(BrowseBaseActivity activity, String path, String folderSpec) {
		this.activity = activity;
		requestedPath = path;
		this.folderSpec = folderSpec;
		activity.logDebug("Requested: " + requestedPath + "->" + shortenedSpec());
	}

	@Override
	protected void loadLog() {
		// Only a load started while the list is enabled clears it; handleResult enables it again.
		if (activity.listView.isEnabled()) {
			activity.setProgressBarIndeterminateVisibility(true);
			showEmptyState(false);
			activity.sortedEntries = null;
			activity.refreshAdapter();
			activity.listView.setEnabled(false);
		}
	}

	/**
	 * Absolute specs scan a local folder (which fills the list itself); other specs are remote and
	 * go through scanFiles, whose entries are kept for handleResult.
	 */
	protected Boolean loadFolder(Void... args) {
		String remoteName = null;
		String remotePath = null;
		Boolean result = true;
		boolean atRoot = activity.isAtRoot(requestedPath);
		if (FileUtils.isAbsolutePath(folderSpec)) {
			if (activity.isSyncedPath(folderSpec)) {
				String fullPath = activity.getRemoteFullPath();
				if (fullPath == null) {
					// With no remote full path only the favorites folder is handled here; other
					// paths go on with null remote name and path.
					if (BrowseBaseActivity.getFavoritesDir().equals(requestedPath)) {
						loadedEntries = activity.scanFavoriteFolder();
						return loadedEntries != null;
					}
				} else {
					// Needs at least two colon parts; for "a:b:c/", the remote name is "a:b" and
					// the path comes from "c/".
					String[] split = fullPath.split(":");
					remoteName = split[0] + ":" + split[1];
					if (split.length > 2) {
						remotePath = FileUtils.removeTrailingSeparator(split[2]);
					} else {
						remotePath = "";
					}
				}

				String resolvedSpec = SyncCache.resolveFolderIds(activity.getApplicationContext(), folderSpec, remoteName, remotePath, true);
				result = activity.scanLocalFolder(requestedPath, resolvedSpec, atRoot);
			} else {
				result = activity.scanLocalFolder(requestedPath, null, atRoot);
			}

		} else {
			// At the root the spec becomes rootUrl, and the field keeps that value for later
			// logging.
			if (atRoot) {
				folderSpec = activity.rootUrl;
			}
			loadedEntries = activity.scanFiles(folderSpec, requestedPath, atRoot);
			result = loadedEntries != null;
		}
		return result;
	}

	protected void handleResult(Boolean success) {
		activity.logDebug((success ? "Success: " : "Failed: ") + requestedPath + "->" + shortenedSpec());
		// A result for a path the user has left is dropped; the path check ignores case.
		if (activity.currentPath.equalsIgnoreCase(requestedPath)) {
			// Only the local and favorites branches set loadedEntries; otherwise only the empty
			// state and refresh happen.
			if (loadedEntries != null) {
				activity.populateList(loadedEntries);
				showEmptyState(loadedEntries.size() < 1);
			}
			// Failure shows the empty text even if entries were populated.
			if (!success) {
				showEmptyState(true);
			}
			activity.refreshAdapter();
			activity.setProgressBarIndeterminateVisibility(false);
			activity.listView.setEnabled(true);
		}
	}

	/**
	 * false shows the loading text, not a hidden label.
	 */
	private void showEmptyState(boolean empty) {
		((TextView) activity.findViewById(R.id.emptyList)).setText(empty ? R.string.no_items : R.string.loading);
	}

	private String shortenedSpec() {
		// Logs at most the first 10 characters after the first colon; "x:0123456789abc" logs
		// "0123456789".
		if (folderSpec != null && folderSpec.indexOf(":") >= 0) {
			String id = folderSpec.split(":")[1];
			return id.substring(0, Math.min(10, id.length()));
		}
		return folderSpec;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		return loadFolder((Void[]) args);
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		handleResult(success);
	}
}
