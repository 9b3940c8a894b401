/*
 * Supplies request headers, the account base, and the 401 retry decision.
 */
package com.obdator.security.sync;

public interface RequestCredentials {
    String getDeviceInfo();
    String getAccountId();
    String getAuthorization();
    boolean shouldReauthenticate();
}
