package com.obdator.security.sync;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Thread-safe list of selectable files to upload.
 */
class UploadQueue {

	final MediaScanTask task;
	final ArrayList items;
	final Object lock;
	/**
	 * Starts true to match QueueItem's default selected state, so the first toggleAll deselects
	 * everything.
	 */
	private boolean allSelected;

	UploadQueue(MediaScanTask task) {
		this.task = task;
		this.items = new ArrayList();
		this.lock = new Object();
		this.allSelected = true;
	}

	final QueueItem getItem(int index) {
		synchronized (lock) {
			// The index must lie within 0..size()-1, or ArrayList.get throws.
			return (QueueItem) items.get(index);
		}
	}

	final void addItem(String path, long timestamp, long length) {
		synchronized (lock) {
			items.add(new QueueItem(this, path, timestamp, length));
		}
	}

	final int size() {
		synchronized (lock) {
			return items.size();
		}
	}

	final void uploadSelected() {
		// Runs without holding the lock. The task takes the lock for its whole loop, so UI toggles
		// wait until it finishes.
		new UploadTask(this).execute(new Void[0]);
	}

	final void toggleAll() {
		synchronized (lock) {
			allSelected = !allSelected;

			final int len = items.size();
			for (int i = 0; i < len; i++) {
				QueueItem item = (QueueItem) items.get(i);
				if (item != null) {
					item.selected = allSelected;
				}
			}
		}
	}

	final void toggleItem(int position) {
		synchronized (lock) {
			QueueItem item = (QueueItem) items.get(position);
			if (item != null) {
				item.selected = !item.selected;
			}
		}
	}

	/**
	 * Private helper method to find the total number of selected bytes.
	 * 
	 * @return The total number of selected bytes.
	 */
	final long selectedBytes() {
		synchronized (lock) {
			long retval = 0;
			final int len = items.size();
			for (int i = 0; i < len; i++) {
				QueueItem item = (QueueItem) items.get(i);
				// Sums the lengths captured at scan time, not the current file sizes.
				retval = (item != null && item.selected) ? retval + item.length : retval;
			}

			return retval;
		}
	}

	/**
	 * Private helper method to find the total number of selected files.
	 * 
	 * @return The total number of selected files.
	 */
	final int selectedCount() {
		synchronized (lock) {
			int retval = 0;
			final int len = items.size();
			for (int i = 0; i < len; i++) {
				QueueItem item = (QueueItem) items.get(i);
				retval = (item != null && item.selected) ? retval + 1 : retval;
			}

			return retval;
		}
	}

	/**
	 * Sorts the items by last modified time, newest first.
	 */
	public void sort() {
		synchronized (lock) {
			// Sorting under the lock keeps readers from seeing a partly sorted list.
			Collections.sort(items, new ItemComparator(this));
		}
	}

}
