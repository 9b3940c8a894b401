/*
 * Severities in ascending order; SecureLog compares them by declaration order.
 */
package com.obdator.security.browser.analytics;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, NONE
}
