/*
 * Scans one package synchronously on its own thread and reports install-scan events. It sends a
 * start event with the label, then a detection when the scan returns non-null and AppMatchStore
 * holds an entry for the package. The complete event is sent from the finally block. The label
 * falls back to the package name when the package is not found or its label is not a String.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageManager;

class PackageScanThread extends Thread {
    Context context;
    String packageName;

    public PackageScanThread(Context context, String packageName) {
        // The application context is stored, not the caller's, because the thread can outlive the
        // caller.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    @Override
    public void run() {
        String name = packageName;

        try {
            PackageManager pkgManager = context.getPackageManager();
            // getApplicationLabel returns a CharSequence. The cast fails for styled labels, and
            // name then stays the package name.
            name = ((String) pkgManager.getApplicationLabel(pkgManager.getPackageInfo(packageName, 0).applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
        } catch (ClassCastException e2) {
        }

       MonitorEventDispatcher.notifyInstallScanStart(context, packageName, name);

        try {
            // A non-null result counts as a detection. The stored match is then read back from
            // AppMatchStore to get its metadata.
            if (ScanManager.scanPackage(context, ScanType.SYNC_IS, packageName, null) != null) {
                InstalledAppItem item = AppMatchStore.getById(context, packageName);

                if (item != null) {
                    MonitorEventDispatcher.notifyInstallDetection(context, packageName, name, item.getDefMetadata(context));
                }
            }
        } catch (Exception e) {
            EngineLog.warn("PackageScannerReceiver: Background def update of empty defs failed - unable to scan with empty defs", e);
        } finally {
           MonitorEventDispatcher.notifyInstallScanComplete(context, packageName, name);
            ProtectionServiceManager.isPersistentNotificationEnabled(context);
        }
    }
}
