/*
 * Holds the single process-wide SQLite connection for the provider tables. getInstance creates it
 * lazily under a lock, opening the database file through the helper at schema version 5. The table
 * classes read the database field directly. Raising version makes the helper drop and recreate all
 * four tables the next time the database is opened.
 */
package com.obdator.engine.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class ProviderDatabase
{
    private final ProviderDbHelper helper;
    SQLiteDatabase database;
    private static int version = 5;

    private static ProviderDatabase instance = null;
    private static final Object lock = new Object();

    static ProviderDatabase getInstance(Context context)
    {
        // Locking makes the null check and creation atomic, so two threads calling on first use
        // cannot build two instances with separate connections.
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new ProviderDatabase(context);
            }

            return instance;
        }
    }

    private ProviderDatabase(Context context)
    {
        helper = new ProviderDbHelper(context, "provider.db", null, version);
        openDatabase();
    }

    @Override
	protected void finalize()
    {
        try
        {
            database.close();
            database = null;
            instance = null;
        }
        catch (Throwable throwable)
        {
            // ignore
        }
    }

    private void openDatabase()
    {
        try
        {
            // If the writable open throws SQLiteException, getReadableDatabase is tried instead,
            // which may return a read-only connection.
            database = helper.getWritableDatabase();
        }
        catch (SQLiteException exception)
        {
            database = helper.getReadableDatabase();
        }
    }

    // a null filter matches every name
    static final boolean matchesFilter(String[] filter, String name)
    {
        // With a non-null filter, the name must equal one entry exactly, case included. With
        // {"name","type"}, "type" gives true and "email" gives false, and an empty array matches
        // nothing.
        boolean match = (filter == null);
        if (!match)
        {
            for (String filterName : filter)
            {
                if (name.equals(filterName))
                {
                    match = true;
                    break;
                }
            }
        }
        return match;
    }
}
