/*
 * Connection phases of the sync screen, applied through the activity's applyConnectionState.
 */
package com.obdator.security.sync;

enum SyncState {
    DISCONNECTED,
    OFFLINE,
    AUTHENTICATING,
    AUTHENTICATED,
    CONNECTING,
    CONNECTED,
    ERROR
}
