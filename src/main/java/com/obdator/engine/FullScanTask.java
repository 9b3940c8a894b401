/*
 * Runs a full device scan. Installed packages are scanned first. When the file scan option is on,
 * the data directory and each storage root are scanned next. Only one task exists at a time:
 * createIfAbsent registers it under LOCK, and run clears that registration in its finally block.
 * cancelActive only sets a flag, which the loops, countFiles and ScanCancelChecker poll. Progress
 * on the 0–100 scale is the sum of initialProgress, appScanProgress, appCallbackProgress and
 * storageProgress. The listener classes update those parts from async scan callbacks. Saving of
 * both result stores is suspended during the run, and a partial wake lock is held until the task
 * ends.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;

import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.PreferenceStore;
import com.obdator.engine.common.ScanOption;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class FullScanTask implements Runnable {

    /**
     * LOCK guards instance and cancelled. The counters use the task's own monitor instead.
     */
    private static final Object LOCK = new Object();

    /**
     * Non-null from createIfAbsent until run finishes, so isActive reports a scan that is queued
     * or running.
     */
    private static FullScanTask instance = null;
    private static boolean defsLoaded = false;
    private static boolean scanInProgress = false;
    private boolean cancelled;
    private ScanCompletionListener completionListener;
    Context context;

    private int threatsFound;
    private int appsScanned;
    /**
     * Counts the package onTargetChecked callbacks. InstalledAppsListener reads this value before
     * advancing it.
     */
    int appsCallbackCount;
    /**
     * The package count reported by the package manager. It is the divisor for both parts of the
     * app progress.
     */
    int installedAppCount;
    /**
     * The total from countFiles. It is the divisor for storage progress, and storageFilesDone
     * counts the file callbacks.
     */
    long storageFilesTotal;
    long storageFilesDone;
    private int filesScanned;
    /**
     * The points taken before app scanning starts: 4, or 14 when the first-run definitions update
     * was attempted.
     */
    int initialProgress;
    /**
     * The three progress parts are zeroed in run before any scanning starts.
     */
    int appScanProgress;
    int appCallbackProgress;
    int storageProgress;

    /**
     * Returns null when a task is already registered, and the caller must then start nothing. The
     * new task is registered before its thread runs, so a second call returns null until that run
     * completes.
     */
    public static FullScanTask createIfAbsent(Context context, ScanCompletionListener listener) {
        synchronized (LOCK) {
            if (instance != null) {
                return null;
            }

            instance = new FullScanTask(context, listener);

            return instance;
        }
    }

    private FullScanTask(Context context, ScanCompletionListener listener) {
        this.context = context;
        this.completionListener = listener;

        this.cancelled = false;

        this.threatsFound = 0;
        this.appsScanned = 0;
        this.filesScanned = 0;
    }

    /**
     * Only sets the flag. Work already queued runs on until the task reaches its next isCancelled
     * check.
     */
    public static void cancelActive() {
        synchronized (LOCK) {
            if (instance != null) {
                instance.markCancelled();
            }
        }
    }

    public static boolean isActive() {
        synchronized (LOCK) {
            return instance != null;
        }
    }

    private void markCancelled() {
        synchronized (LOCK) {
            cancelled = true;
        }
    }

    final boolean isCancelled() {
        synchronized (LOCK) {
            return cancelled;
        }
    }

    /**
     * Returns true at most once. The preference is written before the update runs, so a failed
     * update is not tried again on a later scan. The local scan option must also be enabled.
     */
    private boolean shouldRunInitialScan(Context context) {
        if (CommonEngine.isOptionEnabled(context, ScanOption.OPTION_LOCAL_SCAN) && PreferenceStore.getBoolean(context, "PREF_INIT_SCAN_OCCURRED") == false) {
            PreferenceStore.putBoolean(context, "PREF_INIT_SCAN_OCCURRED", true);
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        PowerManager pManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EngineSecurity");
        wakeLock.acquire();

        long timerStart = 0L;

        // Saving is suspended before the try block, so the finally block always resumes it, even
        // for a task cancelled before it began.
        MalwareFoundFileList.suspendSaving(context);
        AppMatchStore.suspendSave(context);
        try {
            // A task cancelled between createIfAbsent and run returns here. The finally block
            // still clears the registration and reports completion.
            if (isCancelled()) {
                return;
            }

            // Both result stores are cleared, so the totals and detections describe only this
            // scan.
            MalwareFoundFileList.clear(context);
            AppMatchStore.clear(this.context);

            MonitorEventDispatcher.notifyAsyncScanStarted(context);

            ScanNotifier.notifyScanStarted();

            int progress = 0;

            if (shouldRunInitialScan(context)) {
                // The first 10 points cover the definitions update phase.
                progress += 10;

                ScanNotifier.notifyDefsProgress(0);
                try {
                    // A failed update is logged and passed to the listeners, and the scan goes on
                    // without it.
                    ScannerModule.updateDefs(context, UpdatePolicy.DEFAULT);
                } catch (final Exception e) {
					EngineLog.warn("Scan definitions update failed.", e);
                    ScanNotifier.notifyError(e);
                }
            }

            // The completion listener is called with false here and with true from finishScan. A
            // task cancelled before this point only gets the true call.
            notifyCompletion(false);

            timerStart = System.currentTimeMillis();

            ScanLog.open(context);
            // Opening the scan log adds 4 points, so progress is 4 or 14 from here on.
            progress += 4;
            appScanProgress = 0;
            appCallbackProgress = 0;
            storageProgress = 0;

            initialProgress = progress;
            ScanNotifier.notifyPhase(ScanPhase.ScanningInstalledApps, initialProgress, "");

            // The remaining range is split so the parts end at 100. After an update, progress is
            // 14: apps get 50 - 14 = 36 and storage gets 50, and 14 + 36 + 50 = 100. Without the
            // file scan option, apps get 100 - 14 = 86.
            if (CommonEngine.isOptionEnabled(context, ScanOption.OPTION_FILE_SCAN)) {
                scanInstalledApps(50 - progress);
                scanStorage(50);
            } else {
                scanInstalledApps(100 - progress);
            }

            // On cancel, queued work is cancelled before finishScan totals the threats, and
            // last_scan is not written. A normal run instead waits for the background scans to
            // finish.
            if (isCancelled()) {
                ScanManager.cancelAll();
                addThreats(ScanManager.finishScan(context));
                ScanNotifier.notifyScanCanceled();
                MonitorEventDispatcher.notifyAsyncScanCanceled(context);
            } else {
				EngineLog.info("Waiting for background scans to finish...");
                int threats = ScanManager.finishScan(context);
				EngineLog.info("Finished background scans");
                addThreats(threats);
                // The time of the last completed scan, stored as epoch milliseconds.
                PreferenceStore.putLong(context, "last_scan", new Date().getTime());
            }
        } finally {
            MalwareFoundFileList.resumeSaving(context);
            AppMatchStore.resumeSave(this.context);

            long elapsed = System.currentTimeMillis() - timerStart;
			EngineLog.info(String.format("TIMER: scan: %d", elapsed / 1000));

            ScanLog.close();

            // Queued work is cancelled, then registration is cleared before finishScan, so a
            // completion listener can already create a new scan.
            try {
                try {
                    ScanManager.cancelAll();
                } finally {
                    synchronized (LOCK) {
                        instance = null;
                    }
                }
                finishScan();
            } finally {
                // The isHeld check avoids the exception that WakeLock.release throws for a lock
                // that is no longer held.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Builds a map from package name to label, then queues one async scan per package. Results
     * come back through InstalledAppsListener, which fills the other half of this phase's range.
     * Dispatch progress uses half of progressCap, and integer division truncates before the
     * rounding: with a cap of 36, 100 apps and index 50, 36*50/100/2 = 9.
     */
    private void scanInstalledApps(int progressCap) {
        if (isCancelled()) {
            return;
        }

        ScanLog.logLine("Scanning Installed Apps");

        try {
            PackageManager pkgManager = context.getPackageManager();
            HashMap pkgLookup = new HashMap();

            // Flag 0 lists the installed packages without extra metadata. Keying by package name
            // means each package is queued once.
            for (ApplicationInfo appInfo : pkgManager.getInstalledApplications(0)) {
                pkgLookup.put(appInfo.packageName, pkgManager.getApplicationLabel(appInfo).toString());
            }

			EngineLog.debug("PackageManager reports that there are " + pkgLookup.size() + " installed applications");
            appsCallbackCount = 0;
            installedAppCount = pkgLookup.size();

            ScanCallback listener = new InstalledAppsListener(this, progressCap, pkgLookup);

            int index = 0;

            Iterator it = pkgLookup.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry pairs = (Map.Entry) it.next();
                // Checked before each package, so a cancel stops the queuing of the remaining
                // packages.
                if (isCancelled()) {
                    return;
                }

                ScanManager.scanPackage(context, ScanType.ASYNC_SCAN, (String) pairs.getKey(), listener);
                incrementAppCount();
                appScanProgress = Math.round(progressCap * index / installedAppCount / 2);

                ScanNotifier.notifyPhase(ScanPhase.ScanningInstalledApps, initialProgress + appScanProgress + appCallbackProgress + storageProgress, (String) pairs.getValue());
                index++;
            }
        } catch (NullPointerException e) {
            // The exception is rethrown with a message naming the null value when the context or
            // its package manager is null. Any other null pointer is rethrown unchanged.
            if (context != null) {
                if (context.getPackageManager() == null) {
                    throw new NullPointerException("!!! m_context.getPackageManager() is NULL " + e.getMessage());
                }
            } else {
                throw new NullPointerException("!!! m_context is NULL " + e.getMessage());
            }

            throw e;
        }

        ScanLog.logLine("Finished Scanning Installed Apps");
    }

    /**
     * Counts files so StorageProgressListener has a total, then walks each root with one shared
     * visitor and one cancel check. The data directory is counted and walked first. The
     * StorageLocator roots are all counted before any of them is walked.
     */
    private void scanStorage(int progressCap) {
        ScanLog.logLine("Scanning Storage");

        storageFilesTotal = 0L;
        storageFilesDone = 0L;

        ScanCallback listener = new StorageProgressListener(this, progressCap);

        final FileVisitor visitor = new StorageFileVisitor(this, listener);

        ScanCancelCheck cancelCheck = new ScanCancelChecker(this);

        String dataPath = Environment.getDataDirectory().getPath();

        // Counting starts at depth 1, so the depth limit in countFiles is measured from this root.
        storageFilesTotal += countFiles(dataPath, 1);

        ScanManager.walkPath(context, dataPath, visitor, cancelCheck);

        List storageLocations = StorageLocator.checkRoot();

        Iterator iT = storageLocations.iterator();
        while (iT.hasNext()) {
            File location = (File) iT.next();
            storageFilesTotal += countFiles(location.getAbsolutePath(), 1);
        }

        iT = storageLocations.iterator();
        while (iT.hasNext()) {
            File location = (File) iT.next();
            ScanManager.walkPath(context, location.getAbsolutePath(), visitor, cancelCheck);
        }

        ScanLog.logLine("Finished Scanning Storage");
    }

    /**
     * Runs after the registration is cleared, so a completion listener may start a new scan from
     * inside onComplete.
     */
    private void finishScan() {
		EngineLog.info("Apps scanned: " + appsScanned + " Files scanned: " + filesScanned + " Threats found: " + threatsFound);

        // Reports totals and calls the listener with clearScanVars true.
        MonitorEventDispatcher.notifyAsyncScanComplete(context, threatsFound, isCancelled());

        ScanNotifier.notifyProgress(threatsFound, appsScanned, filesScanned);
        notifyCompletion(true);
    }

    /**
     * Listener exceptions are discarded, so a failing listener cannot interrupt the cleanup in
     * run.
     */
    private void notifyCompletion(boolean clearScanVars) {
        try {
            if (this.completionListener != null) {
                this.completionListener.onComplete(context, clearScanVars);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The app, file and threat counters are changed under the task's own monitor, not under LOCK.
     */
    private synchronized void incrementAppCount() {
        appsScanned += 1;
        EngineLog.verbose("Scanning App " + appsScanned + " of " + installedAppCount);
    }

    synchronized void onFileScanned(String filePath) {
        filesScanned += 1;
        EngineLog.verbose("Scanned file [" + filesScanned + "/" + storageFilesTotal + "]: " + filePath);
    }

    private synchronized void addThreats(int newThreats) {
        threatsFound += newThreats;
        EngineLog.debug("ThreatsFound: " + this.threatsFound);
    }

    // Counts regular files below root, skipping symbolic links and stopping at depth 100.
    private long countFiles(String root, int depth) {
        long fileCount = 0L;

        if (root != null) {
            // Network paths and cancelled counts give 0, so after a cancel the total can be
            // smaller than the real file count.
            if (StorageLocator.isNetworkPath(root))
                return 0L;
            if (isCancelled())
                return 0L;
            if (depth > 99) {
                return 0L;
            }

            try {
                File rootFile = new File(root);
                try {
                    if (StorageLocator.isSymbolicLink(rootFile)) {
                        return 0L;
                    }
                } catch (IOException e) {
                    return 0L;
                }

                File[] files;
                try {
                    // listFiles returns null for an unreadable path or a non-directory. A
                    // SecurityException or OutOfMemoryError returns the count so far, which is 0
                    // at this point.
                    files = rootFile.listFiles();
                } catch (SecurityException e2) {
                    return fileCount;
                } catch (OutOfMemoryError e3) {
                    return fileCount;
                }

                if (files != null) {
                    for (File file : files) {
                        if (isCancelled()) {
                            return fileCount;
                        }
                        if (file.isDirectory()) {
                            fileCount += countFiles(file.getPath(), depth + 1);
                        } else if (file.isFile()) {
                            fileCount += 1L;
                        }

                    }

                }

            } catch (StackOverflowError e) {
				EngineLog.error("StackOverflowError exception while scanning: " + root);
                throw new RuntimeException("StackOverflowError exception while scanning: " + root);
            }
        }
        return fileCount;
    }

}
