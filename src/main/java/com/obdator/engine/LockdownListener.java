package com.obdator.engine;

/**
 * Listener notified by LockdownMonitor when a lockdown has occurred.
 */
public interface LockdownListener
{
	/**
	 * Called while LockdownMonitor holds its listener lock. Throwing an exception unregisters this
	 * listener.
	 */
	void onLockdown();
}
