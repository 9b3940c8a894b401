/*
 * Routes file and package scans to AppScanner and walks directory trees to scan every file in
 * them. Synchronous scan types run at once on the caller's thread and return a verdict. ASYNC_SCAN
 * and APPINFO_SCAN targets are gathered into a shared batch, which is handed to a BatchScanThread
 * when it passes 140 entries or when finishScan flushes it. activeThreads is both the registry of
 * running batch threads and the lock guarding the batch.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

class ScanManager {

	/**
	 * Batch threads add and remove themselves here. The list is also the monitor that guards
	 * batch.
	 */
	final static ArrayList activeThreads = new ArrayList();
	/**
	 * Targets waiting for the next batch thread; null when none are pending.
	 */
	private static ArrayList batch = null;
	/**
	 * Cached after the first lookup, or X when the package manager lookup fails.
	 */
	private static String appVersion = null;
	private static final FileFilter acceptAllFilter = new AcceptAllFilter();

	/**
	 * Throws on a null scan type instead of returning a default.
	 */
	private static boolean isSyncScanType(final ScanType scanType) {
		if(scanType == null) {
			EngineLog.error("Unsupported scan type!!!");
			throw new RuntimeException("Unsupported scan type!!!");
		}
		return (scanType != ScanType.ASYNC_SCAN &&
				scanType != ScanType.APPINFO_SCAN);
	}

	/**
	 * A full batch is handed off before the new target is added, so each thread gets 141 targets:
	 * the add that finds 141 pending flushes them first.
	 */
	private static final void addToBatch(final Context context, final ScanTarget target) {
		synchronized(activeThreads) {
			if (batch == null) {
				batch = new ArrayList();
			}
			else
			if (batch.size() > 140) {
				flushBatch(context);
				batch = new ArrayList();
			}
			batch.add(target);
		}
	}

	/**
	 * Drops pending targets and forgets running threads without interrupting them, so
	 * hasActiveThreads reports none afterward.
	 */
	public static final void cancelAll() {
		synchronized(activeThreads) {
			batch = null;
			activeThreads.clear();
		}
	}

	/**
	 * Starts a thread for any pending targets. It then polls every 500 ms until no batch thread
	 * remains, for at most 15 minutes (1800 polls) or until interrupted. Finally it clears state
	 * and returns stored app matches plus stored file matches.
	 */
	public static final int finishScan(final Context context) {
		flushBatch(context);

		final int DELAY_MS = 500;
		final int MAX_TIME = 1000 * 60 * 15; /* wait upto 15 minutes */
		final int DELAY_CEILING =	MAX_TIME / DELAY_MS;
		int ctr = DELAY_CEILING;
		try {
			while(hasActiveThreads() &&
					ctr > 0) {
				Thread.sleep(DELAY_MS);
				--ctr;
			}
		}
		catch(InterruptedException ignore) {
		}

		cancelAll();

		return AppMatchStore.getCount(context) +
			MalwareFoundFileList.getCount(context);
	}

	private static final void flushBatch(final Context context) {
		synchronized(activeThreads) {
			if (batch != null &&
					batch.size() > 0) {
				new BatchScanThread(context, batch).start();
			}
			batch = null;
		}
	}

	private static boolean hasActiveThreads() {
		synchronized(activeThreads) {
			return activeThreads.size() > 0;
		}
	}

	protected static final DefinitionMetadata scanPackage(final Context context,
			final ScanType scanType, final String packageName,
			final ScanCallback listener) {
		DefinitionMetadata metadata = null;
		try {
			String apkPath = null;
			// getPackageInfo throws NameNotFoundException for an unknown package; that is logged,
			// and the method returns null.
			ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
			if (appInfo == null) {
				EngineLog.warn("ApplicationInfo is null for " + packageName + " in scanPackage");
			}
			else {
				apkPath = appInfo.sourceDir;
			}
			// With a null ApplicationInfo, apkPath stays null, and createTarget decides whether a
			// target exists.
			ScanTarget target = AppScanner.createTarget(context,
					apkPath,
					true, listener);
			if (target != null) {
				metadata = scanTarget(context, scanType, apkPath, target);
			}
		}
		catch (android.content.pm.PackageManager.NameNotFoundException nnfex) {
			EngineLog.warn("NameNotFoundException trying to get package path for " + packageName + " in scanPackage");
		}

		return metadata;
	}

	private static final DefinitionMetadata scanTarget(final Context context, final ScanType scanType, final String apkPath, final ScanTarget target) {
		EngineLog.verbose("Scanning app: [" + getAppVersion(context) + "] " +
			apkPath);
		// Batched scans return null at once. Their verdicts arrive through the target's listener
		// and the result stores.
		if (isSyncScanType(scanType)) {
			DefinitionMetadata retval = new AppScanner(target, scanType).scan(context);
			return retval;
		}
		else {
			addToBatch(context, target);
		}
		return null;
	}

	private static String getAppVersion(final Context context) {
		if (appVersion == null) {
			try {
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			}
			catch(Exception ignore) {
				appVersion = "X";
			}
		}
		return appVersion;
	}

	protected static final DefinitionMetadata scanFile(final Context context,
			final ScanType scanType, final String filePath,
			final ScanCallback listener) {
		ScanTarget target = AppScanner.createTarget(context,
			filePath,
			false, listener);
		DefinitionMetadata metadata = null;
		// A file with no cache entry still gets both callbacks, reported as clean with no package,
		// so listeners hear about every visited file.
		if (target == null) {
			if (listener != null) {
				try {
					listener.onTargetChecked(false, null, filePath);
				}
				catch(Exception e) {
				}
				try {
					listener.onTargetResult(false, null, filePath, null);
				}
				catch(Exception e) {
				}
			}
		}
		else {
			metadata = scanTarget(context, scanType, filePath, target);
		}

		return metadata;
	}

	/**
	 * Scan a specific directory path.
	 *
	 * @param context
	 *          The Context to process the scan in.
	 * @param path
	 *          The path to scan in the context.
	 */
	static void scanPath(final Context context, final String path) {
		// The walk only queues batched targets; finishScan must follow to flush the last batch and
		// wait for the threads.
		walkPath(context, path, new FileScanCallback(context), null);
		finishScan(context);
	}

	static void walkPath(final Context context, final String path, final FileVisitor visitor,
			final ScanCancelCheck cancel) {
		// Null paths and network paths are not walked at all.
		if (path != null && !StorageLocator.isNetworkPath(path)) {
			walkRecursive(context, path, 1, visitor, cancel);
		}
	}

	private static boolean isCancelled(final ScanCancelCheck cancelCallback) {
		return cancelCallback == null ? false : cancelCallback.isCancelled();
	}

	/**
	 * Recursively walk the filesystem at the path, visiting nodes as it goes.
	 *
	 * @param context
	 *          The Context to process the scan in
	 * @param path
	 *          The path to scan in the context
	 * @param depth
	 *          Recursive iteration count
	 * @param visitor
	 *          Visitor callback; nothing is walked if null
	 * @param shouldCancel
	 *          Can be null
	 */
	private static void walkRecursive(final Context context, final String path, final int depth, final FileVisitor visitor,
			final ScanCancelCheck shouldCancel) {
		try {
			if (!isCancelled(shouldCancel)) {
				// Depth starts at 1 for the start directory, so at most 99 directory levels are
				// listed.
				if (depth > 99) {
					return;
				}

				if (visitor == null) {
					return;
				}

				final File file = new File(path);
				try {
					// Symbolic links are never followed, which also keeps the walk out of cycles
					// made by links.
					if (StorageLocator.isSymbolicLink(file)) {
						return;
					}
				}
				catch (IOException ioex) {
					EngineLog.warn("Exception scanning " + path, ioex);
					return;
				}

				File listFiles[] = null;
				try {
					listFiles = file.listFiles(acceptAllFilter);
				}
				catch (SecurityException secex) {
					// no rights
					EngineLog.debug("No rights to scan " + path);
					return;
				}
				catch (OutOfMemoryError outOfM) {
					// Give up on this path.
					return;
				}

				if (listFiles != null) {
					// Cancellation is checked before each entry, so a cancel takes effect within
					// the current listing.
					for (int i = 0; ((i < listFiles.length) && (!isCancelled(shouldCancel))); i++) {
						if (listFiles[i].isDirectory()) {
							walkRecursive(context, listFiles[i].getPath(), depth + 1, visitor, shouldCancel);
						}
						else
						if (listFiles[i].isFile()) {
							visitor.visitFile(listFiles[i]);
						}
					}
				}
				else {
					// no rights?
					EngineLog.debug("No rights to scan " + path);
				}
			}
		}
		catch(StackOverflowError error) {
			// A stack overflow is turned into a RuntimeException naming the path, ending the whole
			// walk.
			String errorMsg = "StackOverflowError exception while scanning: " + path;
			EngineLog.error(errorMsg);
			throw new RuntimeException(errorMsg);
		}
	}
}
