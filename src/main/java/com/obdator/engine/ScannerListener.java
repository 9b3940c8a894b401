package com.obdator.engine;

/**
 * Receives full-scan events from ScanNotifier while it holds its lock. A method that throws gets
 * the listener removed. Returning false from onError stops later listeners from getting that
 * error.
 */
public abstract interface ScannerListener {
    void onScanStarted();

    void onProgress(int threatsFound, int appsScanned, int filesScanned);

    void onPhase(ScanPhase phase, int overallProgress, String filePath);

    void onFileScanned(String filePath, boolean bScannedForMalware, String metadata);

    void onThreatFound(String filePath, boolean bScannedForMalware, String metadata);

    boolean onError(Exception e);
}
