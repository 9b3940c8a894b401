package com.obdator.engine.common;

/**
 * Categories returned by LicenseBase.getType().
 */
public enum LicenseType2 {
    Free, Trial, Paid, Complete, Disabled;
}
