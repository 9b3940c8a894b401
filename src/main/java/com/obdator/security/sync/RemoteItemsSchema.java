/*
 * Creates and drops the remote_items table, with one row per remote item keyed by item_id. Each
 * row records the item's container, parent folder, name, type, folder flag, size, hash, timestamp
 * and sync flag. Size and timestamp are stored as text, and size defaults to the string 0.
 */
package com.obdator.security.sync;

import android.database.sqlite.SQLiteDatabase;

class RemoteItemsSchema
{
	public static void createTable( SQLiteDatabase database )
	{
		database.execSQL( "create table if not exists remote_items( " +
							"item_id text not null default '', " +
							"container_id text not null, " +
							"parent_id text not null, " +		// folder item_id
							"name text not null, " +
							"type text not null, " +
							"isfolder integer not null default 0, " +
							"size text not null default '0', " +
							"hash text not null default '', " +
							"timestamp text not null default '', " +
							"issynced integer not null default 0, " +
							"PRIMARY KEY (item_id)" +
    						");" );
	}

	public static void dropTable( SQLiteDatabase database )
	{
		database.execSQL( "DROP TABLE IF EXISTS remote_items" );
	}
}
