package com.obdator.security.sync;

/**
 * Path predicate used by collectFiles. Returning true adds the path.
 */
interface FileFilter2 {

	boolean accept(String s);

}
