/*
 * Creates and drops the SQLite favorites table, keyed by item id, with a required name and an
 * lname column that defaults to empty.
 */
package com.obdator.security.sync;

import android.database.sqlite.SQLiteDatabase;

public class FavoritesSchema
{
	public static void createTable( SQLiteDatabase database )
	{
		database.execSQL( "create table if not exists favorites( " +
							"item_id text primary key, " +
							"name text not null, " +
							"lname text not null default '' " +
							");" );
	}

	public static void dropTable( SQLiteDatabase database )
	{
		database.execSQL( "DROP TABLE IF EXISTS favorites" );
	}
}
