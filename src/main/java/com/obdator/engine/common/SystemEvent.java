package com.obdator.engine.common;

// This class lists different events that can take place with the device.
public enum SystemEvent {

    /**
     * Covers every action the receiver does not map to one of the other values.
     */
    UNCLASSIFIED,
    BOOT_COMPLETED,
    MEDIA_MOUNTED,
    PACKAGE_ADDED,
    PACKAGE_REPLACED,
    PACKAGE_REMOVED,
    SCREEN_OFF,
    SCREEN_ON
}
