/*
 * One row of the upload list: the file's path, its name, its modification time and formatted text,
 * and its size. Selected starts true, so every scanned file begins chosen.
 */
package com.obdator.security.sync;

class QueueItem {

	final UploadQueue queue;
	String path;
	String name;
	long timestamp;
	String timestampText;
	long length;
	boolean selected;

	/**
	 * Preferred constructor.
	 * 
	 * @param path
	 *            A full file system path.
	 */
	public QueueItem(UploadQueue queue, String path, long timestamp, long length) {
		this.queue = queue;
		this.path = path;
		this.name = FileUtils.getFileName(path);
		this.timestamp = timestamp;
		this.timestampText = FileUtils.formatTimestamp(timestamp);
		this.length = length;
		this.selected = true;
	}

}
