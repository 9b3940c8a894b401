/*
 * The stages reported through onPhase: definitions update, app scan, file scan and cancellation.
 */
package com.obdator.engine;

public enum ScanPhase {
    UpdatingDefs,
    ScanningInstalledApps,
    ScanningFiles,
    ScanCanceled;
}
