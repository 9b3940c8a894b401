/*
 * Runs one AppScanner batch scan off the calling thread while keeping ScanManager.activeThreads
 * accurate for finishScan's wait loop. The thread registers itself in the constructor, before
 * start, and removes itself in a finally block, so the entry is cleared even when the scan throws.
 */
package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

class BatchScanThread extends Thread {

	private Context appContext;
	private ArrayList pendingTargets;

	public BatchScanThread(final Context context, final ArrayList incoming) {
		appContext = context.getApplicationContext();
		pendingTargets = incoming;
		synchronized(ScanManager.activeThreads) {
			ScanManager.activeThreads.add(this);
		}
	}

	@Override
	public void run() {
		try {
			new AppScanner(pendingTargets).scan(appContext);
		}
		finally {
			synchronized(ScanManager.activeThreads) {
				ScanManager.activeThreads.remove(this);
			}
		}
	}
}
