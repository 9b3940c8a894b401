package com.obdator.security.sync;

import com.obdator.security.Logger;

import java.util.HashSet;

/**
 * Paths waiting for thumbnails, drained by the single worker thread the constructor starts.
 */
class ThumbnailQueue {
	final UploadQueueAdapter adapter;
	volatile boolean finished;
	/**
	 * A set, so a path queued twice is loaded once; it is also the lock and monitor the worker
	 * waits on.
	 */
	final HashSet pendingPaths;

	public ThumbnailQueue(UploadQueueAdapter adapter) {
		this.adapter = adapter;
		finished = false;
		pendingPaths = new HashSet();
		Thread queueThread = new ThumbnailWorker(this);
		queueThread.start();
	}

	@Override
	protected void finalize() {
		Logger.info("UploadMediaTask finalized work queue");
	}

	public void enqueue(String path) {
		synchronized (pendingPaths) {
			// The worker is woken only for a path not already pending.
			if (pendingPaths.add(path)) {
				pendingPaths.notify();
			}
		}
	}

	public void clearQueue() {
		synchronized (pendingPaths) {
			pendingPaths.clear();
		}
	}

	public void stop() {
		synchronized (pendingPaths) {
			pendingPaths.clear();
			// finished is set under the lock before notify, so a waiting worker wakes and sees it.
			finished = true;
			pendingPaths.notify();
		}
	}
}
