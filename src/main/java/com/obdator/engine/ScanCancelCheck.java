package com.obdator.engine;

/**
 * Callback to check for cancellation.
 */
interface ScanCancelCheck {

	/**
	 * Return <i>true</i> to signal that you want the operation to stop.
	 *
	 * @return cancel operation yes/no
	 */
	abstract boolean isCancelled();
}
