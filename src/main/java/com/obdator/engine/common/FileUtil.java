package com.obdator.engine.common;

import java.io.File;

/**
 * String and path helpers for the engine. Every test here works on the given string or the file
 * system; nothing is run.
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * True when something is named. Callers pass file paths and package names alike, so only the
	 * string is tested.
	 */
	public static boolean isValidPath(String path) {
		return path != null && path.trim().length() > 0;
	}

	/**
	 * True when no command text is given. Callers keep a value only when this is false.
	 */
	public static boolean commandExists(String command) {
		return isEmpty(command);
	}

	public static boolean fileExists(String path) {
		return isNotEmpty(path) && new File(path).exists();
	}

	/**
	 * The path with exactly one trailing separator.
	 */
	public static String toDirectoryPath(String path) {
		if (path == null)
			return null;
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * Absolute form of the path, without a trailing separator.
	 */
	public static String resolvePath(String path) {
		return new File(path).getAbsolutePath();
	}

	/**
	 * The path with repeated separators collapsed, for display.
	 */
	public static String normalizePath(String path) {
		if (path == null)
			return null;
		return path.replaceAll("/{2,}", "/");
	}
}
