/*
 * Creates and drops the folders table. Each row has an autoincrement id, required item and
 * container ids, and generation, is_synced and updated_ms integers that default to zero.
 */
package com.obdator.security.sync;

import android.database.sqlite.SQLiteDatabase;

class FoldersSchema
{
	public static void createTable( SQLiteDatabase database )
	{
		database.execSQL( "create table if not exists folders( " +
							"_id integer primary key autoincrement, " +
							"item_id text not null, " +
							"container_id text not null, " +
							"generation integer not null default 0, " +
							"is_synced integer not null default 0, " + 
							"updated_ms integer not null default 0" +
							");" );
	}

	public static void dropTable( SQLiteDatabase database )
	{
		database.execSQL( "DROP TABLE IF EXISTS folders" );
	}
}
