/*
 * Writes scan results to a plain-text log file on external storage through one static PrintWriter.
 * open deletes any old file and creates a fresh one. While the writer is null, logResult and
 * logLine do nothing. logResult lines are not flushed by themselves, so they reach the file on a
 * later logLine or on close.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class ScanLog {

	private static String logPath = Environment.getExternalStorageDirectory().getPath() +
			"/webroot/scanlog.txt";

	private static PrintWriter writer = null;

	public static void open(final Context context) {
		try {
			File obj = new File(logPath);
			if (obj.exists()) {
				obj.delete();
			}
			// Missing parent directories are created before the file itself, otherwise
			// createNewFile would fail on a first run.
			obj.getParentFile().mkdirs();
			obj.createNewFile();
			writer = new PrintWriter(logPath);
		}
		catch(FileNotFoundException fnfex) {
			EngineLog.verbose("Error opening scanlog file");
		}
		catch(IOException ioex) {
			EngineLog.verbose("Error opening scanlog file");
		}
	}

	private static String timestamp() {
		// A new formatter on each call, so concurrent callers never share SimpleDateFormat state.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * Each line starts with a timestamp, and a null path or package is left out. A detection adds
	 * DETECTION: plus the threat name and ends with the numeric category, e.g. "<time> -
	 * DETECTION: X - /sdcard/a.apk - com.x - 3". A clean result lists only the path and package.
	 */
	public static void logResult(final String filePath, final String packageName,
			final DefinitionMetadata metadata) {
		if (writer != null) {
			if (metadata != null) {
				int vCode = metadata.getCategory().getCategory();
				String threatName = "DETECTION: " + metadata.getName();
				if (filePath == null) {
					writer.println(String.format("%s - %s - %s - %d",
							timestamp(),
							threatName,
							packageName,
							vCode));
				}
				else
				if (packageName == null) {
					writer.println(String.format("%s - %s - %s - %d",
							timestamp(),
							threatName,
							filePath,
							vCode));
				}
				else {
					writer.println(String.format("%s - %s - %s - %s - %d",
							timestamp(),
							threatName,
							filePath,
							packageName,
							vCode));
				}
			}
			else {
				if (filePath == null) {
					writer.println(String.format("%s - %s",
							timestamp(),
							packageName));
				}
				else
				if (packageName == null) {
					writer.println(String.format("%s - %s",
							timestamp(),
							filePath));
				}
				else {
					writer.println(String.format("%s - %s - %s",
							timestamp(),
							filePath,
							packageName));
				}
			}
		}
	}

	public static void logLine(final String line) {
		if (writer != null) {
			writer.println(String.format("%s  %s", timestamp(), line));
			writer.flush();
		}
	}

	public static void close() {
		if (writer != null) {
			writer.close();
		}
	}
}
