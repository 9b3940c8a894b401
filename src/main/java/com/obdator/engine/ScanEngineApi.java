/*
 * Public entry points for the full scan, package checks and scan listeners, delegating to
 * FullScanTask, ScanNotifier and StorageLocator. startScan initializes the common engine and
 * starts a thread only when createIfAbsent returns a task. When it returns none, the call returns
 * false and does not add the listener.
 */
package com.obdator.engine;

import android.content.Context;

import com.obdator.engine.common.CommonEngine;

public final class ScanEngineApi {

	/**
	 * Returns false when the package manager reports the name as unknown.
	 */
	public static boolean isPackageInstalled(final Context context, final String packageName) {
		boolean yes = false;
		try {
			if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
				yes = true;
			}
		}
		catch (android.content.pm.PackageManager.NameNotFoundException ignore) {
		}
		return yes;
	}

	public static boolean isReady() {
		return StorageLocator.isReady();
	}

	public static void addListener(final ScannerListener listener) {
		ScanNotifier.addListener(listener);
	}

	public static void removeListener(final ScannerListener listener) {
		ScanNotifier.removeListener(listener);
	}

	public static boolean isRunning() {
		return FullScanTask.isActive();
	}

	public static boolean startScan(final Context context, final ScannerListener listener) {
		CommonEngine.initialize(context);

		boolean result = false;
		FullScanTask taskManager = FullScanTask.createIfAbsent(context, new ScanStateBroadcaster());
		if (taskManager != null) {
			addListener(listener);
			new Thread(taskManager).start();
			result = true;
		}
		return result;
	}

	public static void stopScan() {
		FullScanTask.cancelActive();
	}
}
