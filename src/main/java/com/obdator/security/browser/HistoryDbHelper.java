/*
 * Creates and migrates the SQLite schema for HistoryDatabase. history_table holds per-URL history
 * and bookmarks, and history_log_table holds timestamped visits. SQLiteOpenHelper calls onCreate
 * for a new database file and onUpgrade when the stored version is lower than the one passed in.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdator.security.browser.analytics.SecureLog;

/**
 * History database helper that we can internally use to create and update the database tables.
 *
 */
class HistoryDbHelper extends SQLiteOpenHelper {
	final HistoryDatabase owner;
	public HistoryDbHelper(HistoryDatabase owner, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
        this.owner = owner;
	}
	
	@Override
	public void onCreate (SQLiteDatabase db){
		SecureLog.verbose("MyDBhelper onCreate", "Creating all the tables");
		/*
		 * The history_table is 
		 * {_id, title, url, date, visits, bookmark, favicon]
		 */
		try {

			// Both statements share one try, so if the first fails the second is never attempted,
			// and the error is only logged.
			db.execSQL("create table history_table (_id integer primary key autoincrement, "
					+ "title text not null, url text not null, date long, "
					+ "visits integer, bookmark integer, favicon blob);");
			/*
			 * The history_log_table is
			 * {_id, url, date]
			 */
			db.execSQL("create table history_log_table (_id integer primary key autoincrement, "
					+ "url text not null, date long);");
	
		} catch (SQLiteException e) {
			SecureLog.warn("Create table exception",  e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SecureLog.warn("TaskDBAdapter", "Upgrading from version " +oldVersion +" to "+newVersion);
		// A version-1 database already has history_table, so only the log table is added and
		// existing history is kept.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("create table history_log_table (_id integer primary key autoincrement, "
					+ "url text not null, date long);");
		} else {
			// Any other version pair drops history_table and its data before rebuilding it. If
			// history_log_table already exists, its create statement in onCreate fails and is
			// logged, and that table's rows stay.
			db.execSQL("drop table if exists history_table");
			onCreate(db);
		}
	}

}
