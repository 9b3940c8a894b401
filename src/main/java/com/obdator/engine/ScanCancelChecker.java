/*
 * Exposes FullScanTask's cancel flag as a ScanCancelCheck, so ScanManager.walkPath can stop a
 * storage walk.
 */
package com.obdator.engine;

class ScanCancelChecker implements ScanCancelCheck {
    final FullScanTask scanner;

    ScanCancelChecker(FullScanTask fullScanTask) {
        scanner = fullScanTask;
    }

    @Override
    public boolean isCancelled() {
        return scanner.isCancelled();
    }
}
