package com.obdator.security.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Unsyncs each (relative path, remote id) pair and, if the box is checked, deletes the local copy.
 */
class UnsyncClickListener implements DialogInterface.OnClickListener {
	final UnsyncConfirmCallback owner;
	final ArrayList entries;
	final String prefix;
	final Context context;
	final CheckBox deleteLocalBox;

	UnsyncClickListener(UnsyncConfirmCallback owner, ArrayList entries, String prefix, Context context, CheckBox deleteLocalBox) {
		this.owner = owner;
		this.entries = entries;
		this.prefix = prefix;
		this.context = context;
		this.deleteLocalBox = deleteLocalBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Iterator iterator = entries.iterator();

		while (iterator.hasNext()) {
			Pair pair = (Pair) iterator.next();
			String relativePath = (String) pair.first;
			// Prefix and relative path are joined directly, with no separator added.
			String absolutePath = prefix + relativePath;
			String remoteId = (String) pair.second;

			String filename = SyncCache.getFavoriteName(context, remoteId);
			String localPath = null;
			// An empty stored name means no local file is deleted; only the sync mark is cleared.
			if (filename.length() > 0) {
				// The stored favorite name replaces the last component of the absolute path.
				localPath = FileUtils.getParentPathOrEmpty(absolutePath) + File.separator + filename;
			}

			SyncCache.markUnsynced(owner.owner.getApplicationContext(), remoteId);
			if (deleteLocalBox.isChecked() && localPath != null) {
				FileUtils.deleteRecursively(new File(localPath));
				BrowseLocalBaseActivity.onPathDeleted(localPath);
			}
			// The owner refreshes once per entry, not once at the end.
			owner.owner.refresh();
		}
	}
}
