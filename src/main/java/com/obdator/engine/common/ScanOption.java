/*
 * Scan features a license can grant; ScanOptionPrefs stores each one as a boolean preference.
 */
package com.obdator.engine.common;

import java.util.EnumSet;

public enum ScanOption {
    OPTION_CLOUD_SCAN, OPTION_LOCAL_SCAN, OPTION_FILE_SCAN, OPTION_SECUREWEB, OPTION_QRESTORE, OPTION_PERSISTENT, OPTION_APPREP;

    // convenience option sets
    public static final EnumSet DEFAULT_OPTIONS = EnumSet.of(OPTION_CLOUD_SCAN, OPTION_LOCAL_SCAN, OPTION_FILE_SCAN,
            OPTION_SECUREWEB, OPTION_QRESTORE, OPTION_PERSISTENT);
    /**
     * Equals DEFAULT_OPTIONS without OPTION_LOCAL_SCAN; every Consumer-mode engine stores this
     * set.
     */
    public static final EnumSet CLOUD_OPTIONS = EnumSet.of(OPTION_CLOUD_SCAN, OPTION_FILE_SCAN,
            OPTION_SECUREWEB, OPTION_QRESTORE, OPTION_PERSISTENT);
}
