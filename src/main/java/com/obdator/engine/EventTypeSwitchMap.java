/*
 * Builds, once at class load, a table indexed by SystemEvent ordinal that gives seven constants
 * the case numbers 1 through 7 for a switch over SystemEvent; ordinals not listed stay 0.
 */
package com.obdator.engine;

import com.obdator.engine.common.SystemEvent;

/**
 * Switch map over the ordinals of SystemEvent.
 */
class EventTypeSwitchMap {
    static final int[] switchMap;

    static {
        // Sized to the enum's constant count at run time, so every ordinal is a valid index.
        switchMap = new int[SystemEvent.values().length];

        // Each assignment has its own try so that a constant missing at run time, raising
        // NoSuchFieldError, leaves only its slot at 0 while the rest are still filled.
        try {
            switchMap[SystemEvent.BOOT_COMPLETED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        try {
            switchMap[SystemEvent.MEDIA_MOUNTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        try {
            switchMap[SystemEvent.PACKAGE_ADDED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        try {
            switchMap[SystemEvent.PACKAGE_REPLACED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        try {
            switchMap[SystemEvent.PACKAGE_REMOVED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        try {
            switchMap[SystemEvent.SCREEN_OFF.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            // ignore
        }

        try {
            switchMap[SystemEvent.SCREEN_ON.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
            // ignore
        }
    }
}
