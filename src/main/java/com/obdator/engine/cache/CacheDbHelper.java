package com.obdator.engine.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CacheDbHelper extends SQLiteOpenHelper {
    /**
     * Constructor
     * @param context A context
     * @param databaseName Name of database
     * @param factory A cursor factory
     * @param version Version of database
     */
    public CacheDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        AppInfoCache.createTables(database);
    }

    /**
     * Every version increase drops and recreates both tables, losing cached data. A downgrade
     * falls to the SQLiteOpenHelper default, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        AppInfoDatabase.log("Database version outdated... upgrading from " + oldVersion + " to " + newVersion);
        AppInfoCache.dropTables(database);
        onCreate(database);
    }
}
