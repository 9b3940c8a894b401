/*
 * Handles each file found in FullScanTask's storage walk. It queues an async scan that reports
 * through the given callback, then counts the file at once. filesScanned therefore counts queued
 * files, not finished scans.
 */
package com.obdator.engine;

import java.io.File;

class StorageFileVisitor implements FileVisitor {
    final FullScanTask scanner;
    final ScanCallback listener;

    StorageFileVisitor(FullScanTask scanner, ScanCallback listener) {
        this.scanner = scanner;
        this.listener = listener;
    }

    @Override
    public void visitFile(File file) {
        ScanManager.scanFile(scanner.context, ScanType.ASYNC_SCAN, file.getPath(), listener);
        scanner.onFileScanned(file.getPath());
    }
}
