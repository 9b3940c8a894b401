package com.obdator.security.sync;

import android.content.Context;

import java.io.File;
import java.util.Date;

final class DuplicateFileFilter implements PathFilter {

	final Context context;
	final String path;
	final File file;
	final String hash;

	DuplicateFileFilter(Context context, String path, File file, String hash) {
		this.context = context;
		this.path = path;
		this.file = file;
		this.hash = hash;
	}

	@Override
	public boolean accept(String filePath) {
		boolean retval = false;

		// Do not process images, this same file, or any files that do not have
		// matching sizes to the current file being searched for duplicates.
		if (MediaScanTask.matchesMimeType(context, filePath, "image/") || filePath.equals(path)) {
			// Stop processing this file path.
		}
		else {
			File fileRef = new File(filePath);
			// Size is compared first, so most files are rejected before any time check or hash
			// read.
			if (file.length() == fileRef.length()) {
				// Do not process any files more than 5 minutes old, and do not
				// process any files with a modified time in the future
				// (incorrect Android device time).
				Date nowTime = new Date();
				long lastModifiedTime = fileRef.lastModified();
				long nowTimeLong = nowTime.getTime();
				// 300,000 ms.
				long fiveMinutesAgo = 5 * 60 * 1000;
				// Worked example: with now at 1,000,000 ms, accepted modified times run from
				// 700,001 through 1,000,000.
				if (lastModifiedTime + fiveMinutesAgo > nowTimeLong && lastModifiedTime <= nowTimeLong) {
					// Only report duplicate files if the md5 hash matches.
					String newHash = FileUtils.getMd5Hash(fileRef);
					retval = hash.equals(newHash);
				}
			}
		}

		return retval;
	}

}
