/*
 * Lookup table that turns a SyncState into a small fixed integer, so a switch elsewhere can branch
 * on it.
 */
package com.obdator.security.sync;

/**
 * Maps each SyncState ordinal to a fixed case number from 1 to 6. Unlisted slots stay 0.
 */
class ConnectionStateMap {
    /**
     * The array is sized to SyncState.values().length, so every ordinal has a slot and indexing by
     * any constant stays in bounds.
     */
    static final int[] $SwitchMap$com$webroot$security$sync$SyncState = new int[SyncState.values().length];

    static {
        // Each entry is set in its own try. If a constant is missing from SyncState at run time,
        // NoSuchFieldError skips only that slot.
        try {
            $SwitchMap$com$webroot$security$sync$SyncState[SyncState.DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$SyncState[SyncState.OFFLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$SyncState[SyncState.AUTHENTICATING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$SyncState[SyncState.AUTHENTICATED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$SyncState[SyncState.CONNECTING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$SyncState[SyncState.CONNECTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
