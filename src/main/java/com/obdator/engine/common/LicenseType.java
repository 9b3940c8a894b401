package com.obdator.engine.common;

/**
 * Categories returned by LicenseBase.getLicenseType(). Expired and ExpiredShutdown are never
 * stored; the app derives them from the expiration date.
 */
public enum LicenseType {
    Free, Trial, Paid, Complete, Disabled, Expired, ExpiredShutdown;
}
