/*
 * Exposes the device's android.os.Build fields through a one-row SQLite table. queryBuild empties
 * devicebuild and writes a single row holding each Build field whose column is in the projection,
 * or all ten when the projection is null. It then returns a cursor over that row, applying the
 * caller's selection and sort order. createTable and dropTable serve the database helper's create
 * and upgrade steps.
 */
package com.obdator.engine.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

final class DeviceBuildTable
{
	static final void createTable(SQLiteDatabase database)
	{
		// With AUTOINCREMENT, SQLite never reuses a deleted _id, so the single row's _id grows by
		// one with each refresh even though only one row exists at a time.
		database.execSQL("create table if not exists devicebuild ("
						 + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						 + "board text, " +
						 "bootloader text, " +
						 "brand text, " +
						 "device text, " +
						 "display text, " +
						 "hardware text, " +
						 "id text, " +
						 "manufacturer text, " +
						 "model text, " +
						 "product text );");
	}

    private static final void refreshBuild(SQLiteDatabase database, String[] projection)
    {
        // Clearing first keeps exactly one row in the table; without it, each query would add
        // another row of the same build values.
        database.delete("devicebuild", null, null);
        ContentValues values = new ContentValues();
        // Only projected columns are written; for a projection of {"model"}, the row holds just
        // model, and the other nine columns stay null.
        if (ProviderDatabase.matchesFilter(projection, "board")) {
            values.put("board", Build.BOARD);
        }
        if (ProviderDatabase.matchesFilter(projection, "bootloader")) {
            values.put("bootloader", Build.BOOTLOADER);
        }
        if (ProviderDatabase.matchesFilter(projection, "brand")) {
            values.put("brand", Build.BRAND);
        }
        if (ProviderDatabase.matchesFilter(projection, "device")) {
            values.put("device", Build.DEVICE);
        }
        if (ProviderDatabase.matchesFilter(projection, "display")) {
            values.put("display", Build.DISPLAY);
        }
        if (ProviderDatabase.matchesFilter(projection, "hardware")) {
            values.put("hardware", Build.HARDWARE);
        }
        if (ProviderDatabase.matchesFilter(projection, "id")) {
            values.put("id", Build.ID);
        }
        if (ProviderDatabase.matchesFilter(projection, "manufacturer")) {
            values.put("manufacturer", Build.MANUFACTURER);
        }
        if (ProviderDatabase.matchesFilter(projection, "model")) {
            values.put("model", Build.MODEL);
        }
        if (ProviderDatabase.matchesFilter(projection, "product")) {
            values.put("product", Build.PRODUCT);
        }
        database.insert("devicebuild", null, values);
    }

    static final void dropTable(SQLiteDatabase database)
    {
        database.execSQL("DROP TABLE IF EXISTS devicebuild");
    }

    public static final Cursor queryBuild(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase database = ProviderDatabase.getInstance(context).database;
        // The refresh must come before the query on the same connection so the returned cursor
        // reads the row just written.
        refreshBuild(database, projection);
        Cursor cursor = database.query("devicebuild", projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }
}
