package com.obdator.security.sync;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and drops the syncd_folders table, which links a remote item and its container to a
 * local path with a label. The key is the pair of item id and local path, so one item may map to
 * several local paths.
 */
class SyncedFoldersSchema
{
	public static void createTable( SQLiteDatabase database )
	{
		database.execSQL( "create table if not exists syncd_folders( " +
							"item_id text not null default '', " +
							"container_id text not null default '', " +
							"localpath text not null default '', " +
							"label text not null default '', " +
							"PRIMARY KEY (item_id, localpath)" +
    						");" );
	}

	public static void dropTable( SQLiteDatabase database )
	{
		database.execSQL( "DROP TABLE IF EXISTS syncd_folders" );
	}
}
