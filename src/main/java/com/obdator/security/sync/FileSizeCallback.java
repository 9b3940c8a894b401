package com.obdator.security.sync;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Sums the sizes of the chosen files for the upload confirmation.
 */
class FileSizeCallback implements PathListCallback {
	final BrowseLocalBaseActivity owner;

	FileSizeCallback(BrowseLocalBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onPathsReady(ArrayList files) {
		HashSet filePaths = new HashSet();
		long totalSize = 0L;
		Iterator iterator = files.iterator();

		while (iterator.hasNext()) {
			File file = (File) iterator.next();
			// A duplicate absolute path is counted once, so the same file listed twice adds its
			// length once.
			totalSize = filePaths.add(file.getAbsolutePath()) ?
					file.length() + totalSize : totalSize;
		}

		owner.showUploadConfirmation(filePaths, totalSize);
	}
}
