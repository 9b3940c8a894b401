/*
 * Opens the sync.db SQLite database at schema version 23, handing table creation and version
 * upgrades to SyncCache.
 */
package com.obdator.security.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdator.security.Logger;

public class SyncDatabaseHelper extends SQLiteOpenHelper {

    private SyncDatabaseHelper(Context context) {
        super(context, "sync.db", null, 23);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SyncCache.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.verbose("Upgrading sync database from version " + oldVersion + " to " + newVersion);
        SyncCache.upgradeTables(db, oldVersion, newVersion);
    }

    public static SyncDatabaseHelper getInstance(Context context) {
        // Each call builds a new helper on the application context, so no Activity is held and
        // callers share no instance.
        return new SyncDatabaseHelper(context.getApplicationContext());
    }
}
