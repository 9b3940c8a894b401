package com.obdator.engine;

import android.content.Context;

import java.io.File;

/**
 * Scans each visited file asynchronously.
 */
final class FileScanCallback implements FileVisitor {

	final Context context;

	/**
	 * MUST be provided with context in order to run scans.
	 * 
	 * @param context Context for scan operations
	 */
	FileScanCallback(final Context context) {
		this.context = context;
	}

	/**
	 * Uses an async scan type, so files are only batched; a later finishScan is needed to scan the
	 * last partial batch.
	 */
	@Override
	public void visitFile(File file) {
		EngineLog.verbose("Scanning file: " + file.getPath());
		ScanManager.scanFile(context, ScanType.ASYNC_SCAN, file.getPath(), null);
	}
}
