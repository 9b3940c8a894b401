package com.obdator.security.sync;

/**
 * Wraps a string array and finds the first index of an equal string.
 */
class StringArrayHolder
{
	private String[] items;
	
	public StringArrayHolder( String[] arrayInstance )
	{
		items = arrayInstance;
	}
	
	public String[] getItems()
	{
		return( items );
	}
	
	/**
	 * Returns the first match, or -1 if there is none; for items {a, b, a}, indexOf(a) is 0.
	 */
	public int indexOf( String item )
	{
		int result = -1;
		int i = 0;
		
		for ( String entry : items )
		{
			if ( entry.equals( item ) )
			{
				result = i;
				break;
			}
			
			i++;
		}
		
		return ( result );
	}
}
