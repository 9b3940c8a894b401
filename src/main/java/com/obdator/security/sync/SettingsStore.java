/*
 * Key-value settings stored in a settings table of the sync cache database. get, put and remove
 * each reach the database through the SyncCache instance. Because the key is the primary key, put
 * replaces any existing value. A null or empty key makes every operation do nothing, and get then
 * returns the caller's default.
 */
package com.obdator.security.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsStore
{
	public static void createTable( SQLiteDatabase database )
	{
		database.execSQL( "create table if not exists settings( " +
							"mykey text primary key, " +
							"myvalue text not null default '' " +
							");");
	}
	
	private static boolean isValidKey( String key )
	{
		boolean result = false;
		if ( key != null && key.length() > 0 )
		{
			result = true;
		}
		
		return ( result );
	}
	
	public static void remove( Context context, String key )
	{
		if ( isValidKey( key ) )
		{
			SyncCache cache = SyncCache.getInstance( context );
			SQLiteDatabase db = cache.getDatabase();
			String selection = "(mykey=?) ";
			String[] selectionArgs = { key };
			// Deleting a key that is not stored removes no rows and is not an error.
			db.delete( "settings", selection, selectionArgs );
		}
	}
	
	public static String get( Context context, String key, String defValue )
	{
		if ( isValidKey( key ) )
		{
			SyncCache cache = SyncCache.getInstance( context );
		    SQLiteDatabase db = cache.getDatabase();
	        String[] columns = { "myvalue" };
	        String selection = "(mykey=?) ";
	        String[] selectionArgs = { key };
	        
	        // The default is returned when no row matches or when the query yields a null cursor.
	        String result = defValue;
	        
	        Cursor cursor = db.query( "settings", columns,
	                selection, selectionArgs,
	                null, null, null );
	        if ( cursor != null )
	        {
	        	if ( cursor.moveToFirst() )
	        	{
	        		result = cursor.getString(0);
	        	}
	        	
	        	cursor.close();
	        }
	        
	        return ( result );
		}
		else 
		{
		    return( defValue );
		}
	}
	
	public static void put( Context context, String key, String value )
	{
		if ( isValidKey( key ) )
		{
			SyncCache cache = SyncCache.getInstance( context );
			SQLiteDatabase db = cache.getDatabase();
	
			ContentValues cv = new ContentValues();
			cv.put( "mykey", key );
			cv.put( "myvalue", value );
	
			// replace inserts the row or overwrites the row for this key; a null value breaks the
			// not-null myvalue column, and SQLiteDatabase.replace reports that by returning -1
			// instead of throwing.
			db.replace( "settings", null, cv );
		}
	}
}
