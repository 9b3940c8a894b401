/*
 * Accepts a path only when matchesMimeType returns false for the "video/" prefix, so those
 * excluded paths are never collected.
 */
package com.obdator.security.sync;

class NonVideoFilter implements PathFilter {

	final MediaScanTask task;

	NonVideoFilter(MediaScanTask task) {
		this.task = task;
	}

	@Override
	public boolean accept(String filePath) {
		return !MediaScanTask.matchesMimeType(task.context, filePath, "video/");
	}

}
