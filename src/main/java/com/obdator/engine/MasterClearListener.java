package com.obdator.engine;

/**
 * Listener notified by ActiveProtectionMonitor when the master clear
 * settings screen is detected.
 */
public interface MasterClearListener
{
    /**
     * Called while ActiveProtectionMonitor holds its listener lock. Throwing an exception
     * unregisters this listener.
     */
    public void onProtectionEvent();
}
