package com.obdator.security;

/**
 * An interface for an object to receive results
 */
public interface ResultCallback {
	
	/**
	 * True when the check succeeded.
	 */
	public void onResult(boolean result);	
}
