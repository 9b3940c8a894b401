/*
 * Acts only on scan progress. Each call hands its counts to a ScanSummaryReporter. All other
 * scanner callbacks do nothing.
 */
package com.obdator.security;

import android.content.Context;

/** Scanner listener that reports the scan results */
public class ScanResultCallback implements com.obdator.engine.ScannerListener {

	Context context;
	
	ScanResultCallback(Context context) {
		this.context = context;
	}
	
	@Override
	public void onScanStarted() {
	}

	@Override
	public void onPhase(com.obdator.engine.ScanPhase phase, int progress, String phasePath) {

	}

	@Override
	public void onProgress(int scannedCount, int detectionCount, int cleanCount) {

		// report the scan summary in the background
		//
		ScanSummaryReporter reporter =
				new ScanSummaryReporter(this, scannedCount, detectionCount, cleanCount);
		
		// Reporting runs on a new thread, so onProgress returns to the scanner without waiting.
		// Each call starts a separate thread.
		Thread t = new Thread(reporter);

		t.start();
	}

	@Override
	public void onFileScanned(String filePath, boolean isDirectory, String itemName) {

		// nothing going on here
	}

	@Override
	public void onThreatFound(String filePath, boolean isDirectory, String itemName) {
		
	}

	@Override
	public boolean onError(Exception ex) {

		// Every exception gets true, without being logged.
		return true;
	}
}
