/*
 * Restores quarantine records on a background thread. Plain files are copied back to their
 * original path. Apps are written to a temporary APK whose path goes to the listener, and the
 * thread then checks whether the package got installed. A partial wake lock is held for the run
 * and listener calls go through monitor. The error count reported at the end counts records that
 * could not be restored. On exit the listener is told and dropped, and manager.restoreThread is
 * cleared.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.PowerManager;

import com.obdator.engine.common.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

class RestoreThread extends Thread {
    private RestoreListener delegate;
    private QuarantineSingleton manager;
    private Context context;
    private Object monitor = new Object();
    /**
     * Raw list whose elements are cast to QuarantineRecord.
     */
    private List items;
    
    RestoreThread( QuarantineSingleton manager, Context context, RestoreListener delegate, List items ) {
        this.manager = manager;
        this.delegate = delegate;
        this.context = context;
        this.items = items;
    }
    @Override
    public void run() {
        int errorCount = 0;
        QuarantineRecord item;
        
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AcmeShield");
        wakeLock.acquire();
        try {
            synchronized(monitor) {
                if( delegate != null ) delegate.onStarted();
            }
            EngineLog.info("Restore process initiated");
            for( int i = 0; i < items.size(); i++ ) {
                item = (QuarantineRecord)items.get(i);
                if( item.getType() == MalwareFoundType.InstalledApp ) {
                    notifyProgress( MalwareFoundType.InstalledApp, item.getPackageDisplayName(), i );
                    try {
                        // An app counts as an error when it is still not installed after the wait,
                        // or when restoring it throws.
                        if( !restoreApp(item) ) errorCount++;
                    } catch (Exception e) {
                        errorCount++;
                    }
                } else {
                    notifyProgress( MalwareFoundType.File, item.getOriginalPath(), i );
                    try {
                        // File restores count as errors only when they throw.
                        restoreFile(item);
                    } catch (Exception e) {
                        errorCount++;
                    }
                }
            }
            EngineLog.info("Restore process finished");
        } finally {
            try {
                synchronized(monitor) {
                    if( delegate != null ) delegate.onFinished(errorCount);
                    delegate = null;
                }
            } finally {
                manager.restoreThread = null;
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            }
            
        }
    }
    /**
     * Returns the last path segment with its leading separator so that it can be appended to a
     * folder: both /data/app/x.apk and x.apk give /x.apk.
     */
    private static String getRestoreFileName( QuarantineRecord item ) {
        String fileName = item.getOriginalPath();
        
        if( fileName.indexOf( File.separator ) >= 0 ) fileName = fileName.substring( fileName.lastIndexOf( File.separator ) );
        else fileName = File.separator + fileName;
        
        return fileName;
    }
    
    private boolean restoreApp( QuarantineRecord item ) throws IOException {
        boolean result = false;
        boolean shouldIgnoreApp = false;

        // The APK waits for the installer in this app's own storage, where no other app can replace it.
        String workingDir = context.getFilesDir().getPath() + File.separator + "q" + new Random().nextInt(Integer.MAX_VALUE);
        String apkFileName = workingDir + getRestoreFileName(item);
        
        // restoreTo creates the working folder, and it writes nothing if the file already exists.
        item.restoreTo(apkFileName);
        // The installer opens it by path, so others may read the file and pass through its folder.
        new File(apkFileName).setReadable(true, false);
        new File(workingDir).setExecutable(true, false);
        
        // The package goes on the ignore list unless it is already there. shouldIgnoreApp
        // remembers that this call added it, so the entry can be removed again if the install does
        // not happen.
        if( IgnoreListManager.indexOfApp(context, item.getPackageName()) == -1 ) {
            IgnoreListManager.ignoreQuarantineEntry(context, item);
            shouldIgnoreApp = true;
        }
        
        if( delegate == null ) {
            EngineLog.warn("Called restoreApp with delegate set to NULL");
        } else {
            if( !ScanEngineApi.isPackageInstalled(context, item.getPackageName()) ) {
                // The package, the record path and the APK path are stored in preferences before
                // the listener is called.
                PreferenceStore.putString(context, "PREF_RESTORE_PACKAGE_NAME", item.getPackageName());
                PreferenceStore.putString(context, "PREF_RESTORE_QRT_FILEPATH", item.getQuarantinePath());
                PreferenceStore.putString(context, "PREF_RESTORE_QRT_TEMPNAME", apkFileName);
                delegate.onItemRestoring(apkFileName, item);
            }
            
            // The package is checked after a 500 ms pause; without a listener it is checked at
            // once.
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
        
        result = ScanEngineApi.isPackageInstalled(context, item.getPackageName());

        // On success the temporary APK and its folder are removed, all three preferences are
        // cleared and the quarantine entry is deleted. The folder can only be deleted once the APK
        // is gone, because File.delete removes only empty folders.
        if( result ) {
            new File(apkFileName).delete();
            new File(workingDir).delete();
            PreferenceStore.putString(context, "PREF_RESTORE_PACKAGE_NAME", "");
            PreferenceStore.putString(context, "PREF_RESTORE_QRT_FILEPATH", "");
            PreferenceStore.putString(context, "PREF_RESTORE_QRT_TEMPNAME", "");
            manager.deleteEntry(item);
        } else {
            // On failure the temporary APK and PREF_RESTORE_QRT_TEMPNAME are left in place, and
            // the record stays in quarantine.
            EngineLog.info("Package was not installed");
            PreferenceStore.putString(context, "PREF_RESTORE_PACKAGE_NAME", "");
            PreferenceStore.putString(context, "PREF_RESTORE_QRT_FILEPATH", "");
            if( shouldIgnoreApp ) IgnoreListManager.removeAppByPackage(context, item.getPackageName());
        }
        
        return result;
    }
    
    /**
     * Copies the file back, adds it to the ignore list and removes the record. If a file already
     * exists at the original path, restoreTo writes nothing and the record is still removed.
     */
    private void restoreFile( QuarantineRecord item ) throws IOException {
        item.restoreTo(item.getOriginalPath());
        IgnoreListManager.ignoreQuarantineEntry(context, item);
        manager.deleteEntry(item);
    }
    
    private void notifyProgress( MalwareFoundType type, String name, int count ) {
        // The percent is based on the item's index: the item at index 2 of 8 reports 25.
        int percent = (int)Math.round(((count * 1.0)/items.size()) * 100);
        
        synchronized(monitor) {
            if( delegate != null ) {
                delegate.onProgress( type, name, percent );
            }
        }
    }
}
