/*
 * Backs the account query with a SQLite table that is rebuilt on every query. queryAccounts first
 * empties deviceaccts, then inserts one row for each account the AccountManager reports, filling
 * only the columns named in the projection. It then runs the caller's selection and sort order
 * over those fresh rows. createTable and dropTable are called by the database helper when the
 * schema is created or upgraded.
 */
package com.obdator.engine.cache;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Patterns;

import java.util.regex.Pattern;

final class DeviceAccountsTable
{
	static final void createTable(SQLiteDatabase database)
	{
		database.execSQL("create table if not exists deviceaccts ("
						 + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						 + "name text, " +
						 "email text, " +
						 "type text );");
	}

    private static final void refreshAccounts(Context context, String[] projection)
    {
        SQLiteDatabase database = ProviderDatabase.getInstance(context).database;
        // Emptying the table first keeps it a snapshot of the current accounts; without it, every
        // query would append another copy of each account.
        database.delete("deviceaccts", null, null);
        ContentValues values = new ContentValues();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        for (Account account : AccountManager.get(context).getAccounts())
        {
            // The same ContentValues is reused for each account, so it is cleared first; otherwise
            // a column from the previous account could carry over.
            values.clear();
            if (ProviderDatabase.matchesFilter(projection, "name"))
            {
                values.put("name", account.name);
            }
            if (ProviderDatabase.matchesFilter(projection, "type")) {
                values.put("type", account.type);
            }
            // The email column is filled only when the account name fits Android's email address
            // pattern; a name of any other shape leaves email null in that row.
            if ((ProviderDatabase.matchesFilter(projection, "email")) && (emailPattern.matcher(account.name).matches())) {
                values.put("email", account.name);
            }
            database.insert("deviceaccts", null, values);
        }
    }

    static final void dropTable(SQLiteDatabase database)
    {
        database.execSQL("DROP TABLE IF EXISTS deviceaccts");
    }

    public static final Cursor queryAccounts(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The refresh must run before the query so the cursor sees current accounts, and the same
        // projection decides both which columns are filled and which are returned.
        refreshAccounts(context, projection);
        SQLiteDatabase database = ProviderDatabase.getInstance(context).database;
        Cursor cursor = database.query("deviceaccts", projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }
}
