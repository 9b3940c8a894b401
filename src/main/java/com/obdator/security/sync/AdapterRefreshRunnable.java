package com.obdator.security.sync;

/**
 * Posted to the UI thread so rows with newly cached thumbnails are redrawn.
 */
class AdapterRefreshRunnable implements Runnable {
	final UploadQueueAdapter owner;

	AdapterRefreshRunnable(UploadQueueAdapter pictureListAdapter2) {
		owner = pictureListAdapter2;
	}

	@Override
	public void run() {
		owner.notifyDataSetChanged();
	}
}
