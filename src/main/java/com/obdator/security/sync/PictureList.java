/*
 * Ordered list of picture entries guarded by the instance lock. Each entry is built from path,
 * name, timestamp and size strings and is read back by position.
 */
package com.obdator.security.sync;

import java.util.ArrayList;

public class PictureList
{
	private final ArrayList items;
	
	public PictureList()
	{
		items = new ArrayList();
	}
	
	/**
	 * A position outside 0 to size minus one makes ArrayList throw IndexOutOfBoundsException
	 * instead of returning null.
	 */
	synchronized final PictureEntry getItem( int position )
	{
		return ( (PictureEntry) items.get( position ) );
	}

	synchronized final void add( String path, String name, String timestamp, String size )
	{
		items.add( new PictureEntry( path, name, timestamp, size ) );
	}
	
	synchronized public int size()
	{
		return ( items.size() );
	}
	
	/**
	 * The entry is looked up first and then removed by position while the lock is held.
	 */
	final void removeAt( int position )
	{
		PictureEntry item = getItem( position );
		
		synchronized( this )
		{
			if ( item != null )
				items.remove( position );
		}
	}
	
	public String getPath( int position )
	{
		String result = null;
		
		PictureEntry entry = getItem( position );
		if ( entry != null )
			result = entry.path;
		
		return ( result );
	}
	
	public String getName( int position )
	{
		String result = null;
		
		PictureEntry entry = getItem( position );
		if ( entry != null )
			result = entry.name;
		
		return ( result );
	}

	boolean isAccepted( String path )
	{
		boolean result = true;
		
		return ( result );
	}
}
