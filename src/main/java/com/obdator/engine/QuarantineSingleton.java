package com.obdator.engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The quarantine: its folder, the records in it and the quarantine/restore thread running on it.
 * The folder is fixed on external storage, so the records can be listed before any context is
 * given; the context is the one of the last run (before any, the one the result lists were read
 * with).
 */
final class QuarantineSingleton {
    private static QuarantineSingleton instance = null;

    final String directory;
    Context context;
    QuarantineThread scanThread;
    RestoreThread restoreThread;
    private final List<QuarantineRecord> entries = new ArrayList<QuarantineRecord>();
    private boolean loaded = false;

    private QuarantineSingleton() {
        directory = Environment.getExternalStorageDirectory().getPath() + File.separator + ".quarantine" + File.separator;
    }

    static synchronized QuarantineSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new QuarantineSingleton();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        } else if (instance.context == null) {
            // Listed before any run: use the context the engine's lists were read with.
            instance.context = ItemListFile.appContext;
        }
        return instance;
    }

    synchronized void addEntry(QuarantineRecord record) {
        ensureLoaded();
        entries.add(record);
    }

    /** Deletes the record's files and drops it; false when its file could not be deleted. */
    synchronized boolean deleteEntry(QuarantineRecord record) {
        boolean deleted = record.deleteQuarantineFile();
        if (deleted) {
            entries.remove(record);
        }
        return deleted;
    }

    /** Reads the records of the folder again (*.wqf files; an unfinished .temp is not listed). */
    synchronized void reload() {
        entries.clear();
        File[] files = new File(directory).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".wqf")) {
                    QuarantineRecord record = new QuarantineRecord(context, directory, file.getAbsolutePath());
                    if (record.isLoaded()) {
                        entries.add(record);
                    }
                }
            }
        }
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    synchronized int getCount() {
        ensureLoaded();
        return entries.size();
    }

    synchronized QuarantineRecord getEntryAt(int index) {
        ensureLoaded();
        return entries.get(index);
    }

    synchronized void deleteAll() {
        ensureLoaded();
        for (QuarantineRecord record : new ArrayList<QuarantineRecord>(entries)) {
            deleteEntry(record);
        }
    }
}
