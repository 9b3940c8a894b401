/*
 * Collects static helpers for storage paths. They tell whether external storage is mounted and
 * whether a path is a network path or a symbolic link, and they build a list of readable storage
 * roots. checkRoot builds that list from the primary external storage directory plus a fixed table
 * of known mount points. It drops any entry that does not exist, cannot be read, or resolves
 * inside the primary root. Path normalization and command lookup are passed straight to FileUtil.
 */
package com.obdator.engine;

import android.os.Environment;

import com.obdator.engine.common.FileUtil;
import com.obdator.engine.common.RootDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

final class StorageLocator extends RootDetector {
	/**
	 * Computed once when the class loads, as a directory path taken from Environment.
	 */
	private final static String externalRoot = FileUtil.toDirectoryPath(Environment.getExternalStorageDirectory().getPath());

	public static boolean commandExists(String cmd) {
		return FileUtil.commandExists(cmd);
	}
	
	public static String normalizePath(String filePath) {
		return FileUtil.normalizePath(filePath);
	}

	/**
	 * True when external storage is mounted, so the storage part of a scan can run.
	 */
	public static boolean isReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public final static boolean isNetworkPath(String path) {
		return path.startsWith("/mnt/storage/network");
	}
		
	public final static boolean isSymbolicLink(File file) throws IOException {
	    if (file == null)
	        throw new NullPointerException("File must not be null");
	    try {
	    	File canon;
	    	// A file with no parent has no directory to resolve, so it is compared as given.
	    	if (file.getParent() == null) {
	    		canon = file;
	    	} else {
	    		// Only the parent is made canonical, which resolves links in the directories but
	    		// keeps the last name. If making the whole path canonical then changes it, the
	    		// last part is a link. Example: /sdcard/a linking to /data/a gives /data/a, which
	    		// does not equal /sdcard/a.
	    		File canonDir = file.getParentFile().getCanonicalFile();
	    		canon = new File(canonDir, file.getName());
	    	}
	    	return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
	    } catch (NoSuchElementException ex) {
	        // apparently corrupted file, assume that it is not symlink
	        try {
	        	EngineLog.error("Apparently corrupted file: " + file.getAbsolutePath());
	        } catch (Exception e) {
	 	    	// ignore
	        }
	        return false;
	    }
	}
	
	public static List checkRoot() {
		// Requires read access but not write access.
		return findStorageRoots(true, false);
	}

	private final static List findStorageRoots(boolean readable, boolean writable) {
		final String[] paths = new String[] {
			"/emmc/",
			"/mnt/external_sd/",
			"/mnt/external1/",
			"/mnt/extSdCard/",
			"/mnt/sdcard/",
			"/mnt/sdcard-ext/",
			"/mnt/sdcard/bpemmctest/",
			"/mnt/sdcard/external_sd/",
			"/mnt/sdcard/_ExternalSD/",
			"/mnt/Removable/MicroSD/",
			"/Removable/MicroSD/",
			toSdPath("card/external_sd/"),
			toSdPath("card/_ExternalSD/"),
			toSdPath("card/sd/")
		};
		
		List result = new ArrayList();
		
		// alternative locations can have identical contents,
		// so count as valid location only if canonical path does not start with external canonical path

		final String externalRoot = getExternalRoot();
		final String nonExistingPath = "///non-existing-path";
		// If the primary root cannot be made canonical, this fallback is used. A candidate that
		// also fails falls back to this same value, so the prefix test below skips it.
		String externalCanon = resolveCanonicalRoot(new File(externalRoot), nonExistingPath);

		final File expectedExternalRoot = new File(FileUtil.resolvePath(externalRoot));
		// The primary root is listed first when it exists and passes the access checks.
		if (expectedExternalRoot.exists() && (!readable || expectedExternalRoot.canRead()) && (!writable || expectedExternalRoot.canWrite())) {
			result.add(expectedExternalRoot);
		}

		for (String relPath: paths) {
			// This compares raw strings, so a table entry equal to the primary root's path is not
			// checked twice.
			if (relPath.equals(externalRoot)) {
				continue;
			}
			File absPath = new File(FileUtil.resolvePath(relPath));
			if (!absPath.exists()) {
				continue;
			}

			// Canonical paths follow links, so a mount point linked to the primary root resolves
			// under it and is skipped as a duplicate.
			String dirCanon = resolveCanonicalRoot(absPath, externalCanon);

			// skip locations that resolve into the external storage root
			if (dirCanon.startsWith(externalCanon)) {
				continue;
			}

			try {
				if ((!readable || absPath.canRead()) && (!writable || absPath.canWrite())) {
					result.add(absPath);
				}
			} catch (SecurityException e) {
				// A SecurityException from the access checks drops only that entry.
				continue; // not accessible
			}
		}

		return result;
	}

	private static String getExternalRoot() {
		return externalRoot;
	}

	/**
	 * Returns the canonical directory path, or defaultPath when getting it throws.
	 */
	private static String resolveCanonicalRoot(File file, String defaultPath) {
		String externalCanon = defaultPath;
		try {
			externalCanon = FileUtil.toDirectoryPath(
					file.getCanonicalPath());
		} catch (Exception e) {
			EngineLog.debug("Failed to get canonical path for storage root of " + file.getPath(), e);
		}
		return externalCanon;
	}

	private static String toSdPath(String fileName) {
		// Example: "card/sd/" becomes "/sdcard/sd/".
		return "/sd" + fileName;
	}
}
