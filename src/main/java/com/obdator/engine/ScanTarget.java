/*
 * Holds one file or package to scan: its path, its cached package info, its listener and its
 * verdict, which stays null while the target is clean. getHash and getPackageName read through the
 * cached info. shouldRescan uses values that AppScanner stores there to skip repeated work.
 */
package com.obdator.engine;

import android.content.Context;

import com.obdator.engine.cache.CachedPackageInfo;

final class ScanTarget {

	CachedPackageInfo fileInfo;
	boolean isMalware;
	ScanCallback listener;

	DefinitionMetadata metadata = null;

	private String filePath;

	ScanTarget(final Context context, final String filePath, final CachedPackageInfo fileInfo, final boolean isMalware,
			final ScanCallback listener) {
		this.filePath = filePath;
		this.fileInfo = fileInfo;
		this.isMalware = isMalware;
		this.listener = listener;
	}

	final String getFilePath() {
		return filePath;
	}

	final String getPackageName() {
		return fileInfo.getPackageName();
	}

	final boolean isClean() {
		return metadata == null;
	}

	/**
	 * False for paths under /system/. Also false for a target whose stored category is 0 or less
	 * and whose stored definitions version equals defsVersion, meaning these definitions already
	 * found it clean.
	 */
	final boolean shouldRescan(final Context context, final int defsVersion) {
		boolean decision = true;

		/* System files are NOT to be scanned.
		 */
		String fileName = filePath;
		if (fileName.startsWith("/system/")) {
			EngineLog.verbose("Skip " + fileName);
			decision = false;
		}
		else {
			decision = !(fileInfo.getVersionCode() <= 0 &&
					fileInfo.getTargetSdk() == defsVersion);
		}

		return decision;
	}

	final String getHash() {
		return fileInfo.resolveMd5(filePath);
	}
}
