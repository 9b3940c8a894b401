package com.obdator.security;

/**
 * Implementations must also be a Context; BatteryReceiver casts the delegate to one.
 */
public interface BatteryListener {
    /**
     * Called when battery info has been updated or a listener is set.
     */
    void onStarted();

}
