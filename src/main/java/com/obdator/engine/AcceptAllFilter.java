/*
 * File filter that keeps every entry, so ScanManager's directory listings include all files and
 * folders.
 */
package com.obdator.engine;

import java.io.File;
import java.io.FileFilter;

final class AcceptAllFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return true;
	}
}
