package com.obdator.security.sync;

import java.util.Comparator;

class ItemComparator implements Comparator {

	final UploadQueue queue;

	ItemComparator(UploadQueue queue) {
		this.queue = queue;
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Orders by timestamp only.
		return compareBySize((QueueItem) object1, (QueueItem) object2);
	}

	/**
	 * Compares by last modified time, newest first.
	 * 
	 * @param e1
	 *            The entry from the left side of the comparison.
	 * @param e2
	 *            The entry from the right side of the comparison.
	 * @return -1 if the left is newer than the right, 1 if it is older, 0 only
	 *         if they have the same time.
	 */
	public int compareBySize(QueueItem e1, QueueItem e2) {
		int retval;
		// Equal timestamps give 0, and otherwise the larger one sorts first. Example: 2,000
		// against 1,000 gives -1.
		if (e1.timestamp == e2.timestamp) {
			return 0;
		}
		else {
			long difference = e1.timestamp - e2.timestamp;
			retval = difference > 0 ? -1 : 1;
		}

		return retval;
	}

}
