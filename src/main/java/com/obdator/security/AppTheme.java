package com.obdator.security;

/**
 * getOverallStatus returns only Green or Red. Yellow is not produced there.
 */
public enum AppTheme {
    Green,

    Yellow,

    /**
     * The Red theme applies to cases where there are one or more non-PUA threats.
     */
    Red,
}
