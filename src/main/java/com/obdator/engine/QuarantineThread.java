/*
 * Handles a list of scan findings one at a time on a background thread, quarantining, uninstalling
 * or deleting each according to the OPTION_QRESTORE setting and the listener's answers. A partial
 * wake lock keeps the device awake for the run. Saving of the found-file list and of the app match
 * store is suspended until the run ends. Listener calls go through monitor, so setDelegate can
 * swap or clear the listener from another thread. On exit the thread clears manager.scanThread,
 * reports the error count and drops the listener.
 */
package com.obdator.engine;

import android.content.Context;
import android.os.PowerManager;

import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.ScanOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

class QuarantineThread extends Thread {
    private Context context;
    private QuarantineListener delegate;
    private QuarantineSingleton manager;
    /**
     * Entries that are neither InstalledAppItem nor MalwareFoundItemFile are skipped.
     */
    private List items;
    private Object monitor = new Object();
    
    QuarantineThread(QuarantineSingleton manager, Context context, QuarantineListener delegate, List items) {
        this.manager = manager;
        this.delegate = delegate;
        this.context = context;
        this.items = items;
    }
    
    @Override
    public void run() {
        // Counts items that failed with something other than an IOException, plus listener
        // exceptions when quarantining is off.
        int errorCount = 0;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AcmeShield");
        MalwareFoundItem item;
        wakeLock.acquire();
        try {
            MalwareFoundFileList.suspendSaving(context);
            AppMatchStore.suspendSave(context);
            synchronized(monitor) {
                if( delegate != null ) delegate.onStarted();
            }
            EngineLog.info("Quarantine process initiated");
            boolean shouldQuarantine;
            for( int i = 0; i < items.size(); i++) {
                item = (MalwareFoundItem)items.get(i);
                if( item instanceof InstalledAppItem ) {
                    InstalledAppItem app = (InstalledAppItem)item;
                    notifyProgress( MalwareFoundType.InstalledApp, app.getDisplayName(), i );
                    shouldQuarantine = CommonEngine.isOptionEnabled(context, ScanOption.OPTION_QRESTORE);
                    if( shouldQuarantine )  {
                        try {
                            // On success the app no longer counts as a match.
                            if (quarantineApp(app)) {
                                AppMatchStore.remove(context, app.toJSON2());
                            }
                        } catch (Exception e) {
                            // For read or write failures the listener decides. A true answer
                            // proceeds without a quarantine record by calling onItemQuarantined
                            // with null, and a second true answer drops the app from the match
                            // store.
                            if (IOException.class.isInstance(e)) {
                                if (delegate != null && delegate.onItemError(item, e)) {
                                    try {
                                        if (delegate.onItemQuarantined(app, null)) {
                                            AppMatchStore.remove(context, app.toJSON2());
                                        }
                                    } catch (Exception throwAwayMe) {
                                    }
                                }
                            } else {
                                errorCount++;
                            }
                        }
                    } else {
                        // With quarantining off, the listener handles the app with no record, and
                        // a true answer drops it from the match store.
                        try {
                            if (delegate != null && delegate.onItemQuarantined(app, null)) {
                                AppMatchStore.remove(context, app.toJSON2());
                            }
                        } catch (Exception e) {
                            errorCount++;
                        }
                    }
                } else if( item instanceof MalwareFoundItemFile ) {
                    MalwareFoundItemFile file = (MalwareFoundItemFile)item;
                    notifyProgress( MalwareFoundType.File, file.getFilePath(), i );
                    shouldQuarantine = CommonEngine.isOptionEnabled(context, ScanOption.OPTION_QRESTORE);
                    if( shouldQuarantine ) {
                        try {
                            // Writing the record also deletes the original file, and the entry is
                            // committed only after that has succeeded.
                            QuarantineRecord record = this.createRecord(file);
                            if( record != null ) {
                                MalwareFoundFileList.removeFile(context, file.getFilePath());
                                record.commitTempFile();
                            }
                        } catch( FileNotFoundException e ) {
                            MalwareFoundFileList.removeFile(context, file.getFilePath());
                        } catch( Exception e ) {
                            if( IOException.class.isInstance(e) ) {
                                // If the listener accepts, the original is deleted without a
                                // backup.
                                if( delegate != null && delegate.onItemError(item, e) ) {
                                    File f = new File(file.getFilePath());
                                    if( f.exists() ) f.delete();
                                    MalwareFoundFileList.removeFile(context, file.getFilePath());
                                }
                            } else {
                                errorCount++;
                            }
                        }
                    } else {
                        // With quarantining off, flagged files are deleted outright.
                        File f = new File(file.getFilePath());
                        if( f.exists() ) f.delete();
                        MalwareFoundFileList.removeFile(context, file.getFilePath());
                    }
                }
            }
            EngineLog.info("Quarantine process finished");
        } finally {
            // Each cleanup step sits in its own finally, so a failure in one still runs the rest,
            // ending with the wake lock release.
            try {
                MalwareFoundFileList.resumeSaving(context);
                AppMatchStore.resumeSave(context);
            } finally {
                try {
                    // Cleared before the listener receives onFinished.
                    manager.scanThread = null;
                    
                    synchronized(monitor) {
                        if( delegate != null ) delegate.onFinished(errorCount);
                        delegate = null;
                    }
                } finally {
                    if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                }
            }
        }
    }
    
    final QuarantineListener getDelegate() {
        synchronized(monitor) {
            return delegate;
        }
    }
    
    void setDelegate( QuarantineListener d ) {
        synchronized(monitor) {
            delegate = d;
        }
    }
    
    /**
     * Creates and writes the record, then registers it with the manager before it is committed.
     */
    private QuarantineRecord createRecord( MalwareFoundItem item ) throws IOException, JSONException {
    	QuarantineRecord rec = new QuarantineRecord(context, manager.directory, item);
        manager.addEntry(rec);
        return rec;
    }
    
    /**
     * Copies the APK into quarantine, hands the record to the listener, waits one second, then
     * checks whether the package is gone. If it is gone, the entry is committed and true is
     * returned. If the app is still installed, the copy is deleted and false is returned. Without
     * a listener nothing is written.
     */
    private boolean quarantineApp( InstalledAppItem app ) throws IOException, JSONException {
        if( delegate == null ) {
            EngineLog.warn("Called quarantineApp with delegate set to NULL");
            return false;
        }
        QuarantineRecord rec = createRecord(app);
        if( rec != null ) {
            delegate.onItemQuarantined(app, rec);
            boolean result = false;

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            
            result = !ScanEngineApi.isPackageInstalled(context, app.toJSON2());
            
            if( result ) rec.commitTempFile();
            else rec.deleteQuarantineFile();
            
            return result;
        }
        return false;
    }
    
    private void notifyProgress( MalwareFoundType type, String name, int count ) {
        // count is the index of the item being started, so the first item reports 0; with 4 items,
        // index 1 gives 25.
        int percent = (int)Math.round(((count * 1.0)/items.size()) * 100);
        
        synchronized(monitor) {
            if( delegate != null ) {
                delegate.onProgress( type, name, percent );
            }
        }
    }
}
