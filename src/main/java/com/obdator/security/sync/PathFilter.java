/*
 * One-method test that collectFiles calls to decide which file paths to add.
 */
package com.obdator.security.sync;

interface PathFilter {

	boolean accept(String s);

}
