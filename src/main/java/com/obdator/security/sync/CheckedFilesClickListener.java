package com.obdator.security.sync;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * On confirm, gathers the files whose box is checked; checked and files are parallel and indexed
 * alike.
 */
class CheckedFilesClickListener implements DialogInterface.OnClickListener {
	final BrowseLocalBaseActivity owner;
	final boolean[] checked;
	final File[] files;
	final PathListCallback callback;

	CheckedFilesClickListener(BrowseLocalBaseActivity owner, boolean[] checked, File[] files, PathListCallback callback) {
		this.owner = owner;
		this.checked = checked;
		this.files = files;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ArrayList selected = new ArrayList();
		// files must be at least as long as checked; with nothing checked the callback gets an
		// empty list.
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				selected.add(files[i]);
			}
		}
		callback.onPathsReady(selected);
	}
}
