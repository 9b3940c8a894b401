/*
 * Policies passed to ScannerModule.updateDefs. The base module ignores the policy, and
 * FullScanTask passes DEFAULT.
 */
package com.obdator.engine;

public enum UpdatePolicy {
    DEFAULT, SLOW, FAST, IMMEDIATE;
}
