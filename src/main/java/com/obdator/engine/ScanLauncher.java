/*
 * Entry points for single-target scans. File system, single file and package scans each start a
 * new thread and return at once, with results arriving through MonitorEventDispatcher. The
 * execution shield scan runs on the calling thread.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageManager;

class ScanLauncher {
    protected static void startFileSystemScan(Context context, String path) {
        // The application context is passed to the thread, because the task can outlive the
        // caller.
        context = context.getApplicationContext();

        FileSystemScanTask task = new FileSystemScanTask(context, path);
        new Thread(task).start();
    }

    /**
     * Runs synchronously, so the caller waits for the scan. A null package name sends no events at
     * all. A package ignored within the last 300 seconds is not scanned, but it still gets the
     * start and complete events.
     */
    protected static void executionShieldScan(Context context, String packageName) {
        if (packageName != null) {
            MonitorEventDispatcher.notifyAppStarted(context, packageName);
           EngineLog.debug("Execution shield scanning: " + packageName);

            try {
               MonitorEventDispatcher.notifyExecScanStart(context, packageName);

                if (TemporaryIgnoreList.isTemporarilyIgnored(context, packageName) == false) {
                    if (ScanManager.scanPackage(context, ScanType.SYNC_ES, packageName, null) != null) {
                        // The label is looked up only after a detection, which saves the package
                        // manager calls for clean packages.
                        String name = packageName;

                        try {
                            PackageManager pkgManager = context.getPackageManager();
                            name = ((String) pkgManager.getApplicationLabel(pkgManager.getPackageInfo(packageName, 0).applicationInfo));
                        } catch (PackageManager.NameNotFoundException e) {
                        } catch (ClassCastException e2) {
                        }

                        InstalledAppItem item = AppMatchStore.getById(context, packageName);

                        if (item != null) {
                            MonitorEventDispatcher.notifyExecDetection(context, packageName, name, item.getDefMetadata(context));
                        }
                    }
                } else {
                    EngineLog.debug("Execution shield ignored: " + packageName);
                }
            } finally {
               // There is no catch block, so a scan exception still reaches the caller after the
               // complete event is sent.
               MonitorEventDispatcher.notifyExecScanComplete(context, packageName);
                EngineLog.debug("Execution shield scanning complete: " + packageName);
            }
        }
    }

    protected static void startPackageScan(Context context, String packageName) {
        Thread packageScannerRunnable = new PackageScanThread(context, packageName);

        packageScannerRunnable.start();

    }

    protected static void startFileScan(Context context, String path) {
        Thread scanFileRunnable = new ScanFileThread(context, path);

        scanFileRunnable.start();
    }

}
