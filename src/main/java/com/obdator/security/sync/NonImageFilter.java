/*
 * Accepts a path only when matchesMimeType returns false for the "image/" prefix, so those
 * excluded paths are never collected.
 */
package com.obdator.security.sync;

class NonImageFilter implements PathFilter {

	final MediaScanTask task;

	NonImageFilter(MediaScanTask task) {
		this.task = task;
	}

	@Override
	public boolean accept(String filePath) {
		return !MediaScanTask.matchesMimeType(task.context, filePath, "image/");
	}

}
