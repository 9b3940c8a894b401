package com.obdator.security.sync;

/**
 * Maps each ConnectionState ordinal to a fixed case number from 1 to 6. Unlisted slots stay 0.
 */
class ConnectionStateMap {
    static final int[] $SwitchMap$com$webroot$security$sync$ConnectionState = new int[ConnectionState.values().length];

    static {
        // A constant missing from the enum leaves its slot 0 instead of failing class
        // initialization.
        try {
            $SwitchMap$com$webroot$security$sync$ConnectionState[ConnectionState.DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$ConnectionState[ConnectionState.OFFLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$ConnectionState[ConnectionState.AUTHENTICATING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$ConnectionState[ConnectionState.AUTHENTICATED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$ConnectionState[ConnectionState.CONNECTING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$webroot$security$sync$ConnectionState[ConnectionState.CONNECTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
