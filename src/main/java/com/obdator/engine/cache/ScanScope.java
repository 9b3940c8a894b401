/*
 * Selects whether appinfoextra is built from running processes or installed apps.
 */
package com.obdator.engine.cache;

enum ScanScope {
    RUNNING,
    INSTALLED,
}
