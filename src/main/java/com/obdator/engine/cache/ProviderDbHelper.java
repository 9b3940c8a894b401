/*
 * Defines the provider database schema for SQLiteOpenHelper. onCreate creates the four device
 * tables. onUpgrade drops all four and recreates them, whatever the old and new version numbers
 * are.
 */
package com.obdator.engine.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ProviderDbHelper extends SQLiteOpenHelper
{
    public ProviderDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version)
    {
        super(context, name, cursorFactory, version);
    }

    @Override
	public void onCreate(SQLiteDatabase db)
    {
        DeviceAccountsTable.createTable(db);
        DeviceBuildTable.createTable(db);
        DeviceOsTable.createTable(db);
        DeviceTelephonyTable.createTable(db);
    }

    @Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Dropping discards every stored row; the account and build tables are refilled on each
        // query anyway.
        DeviceAccountsTable.dropTable(database);
        DeviceBuildTable.dropTable(database);
        DeviceOsTable.dropTable(database);
        DeviceTelephonyTable.dropTable(database);
        // Calling onCreate after the drops rebuilds all four tables with the current schema.
        onCreate(database);
    }
}
