package com.obdator.engine;

import android.content.Context;

import java.util.List;

/**
 * Entry to the quarantine: moves detections into it (QuarantineThread), brings records back
 * (RestoreThread), lists and deletes records.
 */
public final class QuarantineManager {

    private QuarantineManager() {
    }

    /**
     * Quarantines the items (MalwareFoundItem) on a new thread. False while a quarantine run is
     * going on.
     */
    public static boolean startScan(Context context, QuarantineListener listener, List items) {
        QuarantineSingleton manager = QuarantineSingleton.getInstance(context);
        synchronized (manager) {
            if (manager.scanThread != null) {
                return false;
            }
            manager.scanThread = new QuarantineThread(manager, manager.context, listener, items);
            manager.scanThread.start();
        }
        return true;
    }

    /** Restores the records (QuarantineRecord) on a new thread. False while a restore runs. */
    public static boolean startRestore(Context context, RestoreListener listener, List records) {
        QuarantineSingleton manager = QuarantineSingleton.getInstance(context);
        synchronized (manager) {
            if (manager.restoreThread != null) {
                return false;
            }
            manager.restoreThread = new RestoreThread(manager, manager.context, listener, records);
            manager.restoreThread.start();
        }
        return true;
    }

    public static boolean isScanning() {
        return QuarantineSingleton.getInstance(null).scanThread != null;
    }

    /** The listener of the running quarantine, null when none runs. */
    public static QuarantineListener getScanResult() {
        QuarantineThread thread = QuarantineSingleton.getInstance(null).scanThread;
        return thread != null ? thread.getDelegate() : null;
    }

    /** Hands the running quarantine's reports to another listener (null: to nobody). */
    public static void reportScanResult(QuarantineListener listener) {
        QuarantineThread thread = QuarantineSingleton.getInstance(null).scanThread;
        if (thread != null) {
            thread.setDelegate(listener);
        }
    }

    public static void reload() {
        QuarantineSingleton.getInstance(null).reload();
    }

    public static int getCount() {
        return QuarantineSingleton.getInstance(null).getCount();
    }

    public static QuarantineRecord getEntryAt(int index) {
        return QuarantineSingleton.getInstance(null).getEntryAt(index);
    }

    public static boolean deleteEntry(QuarantineRecord record) {
        return QuarantineSingleton.getInstance(null).deleteEntry(record);
    }

    public static void deleteAll() {
        QuarantineSingleton.getInstance(null).deleteAll();
    }
}
