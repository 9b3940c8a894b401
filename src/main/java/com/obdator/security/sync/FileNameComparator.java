package com.obdator.security.sync;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name with String.compareTo, which is case-sensitive, so "B" sorts before "a".
 */
class FileNameComparator implements Comparator {
	final BrowseLocalBaseActivity owner;

	FileNameComparator(BrowseLocalBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareNames((File) obj1, (File) obj2);
	}

	public int compareNames(File file1, File file2) {
		return file1.getName().compareTo(file2.getName());
	}
}
