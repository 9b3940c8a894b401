/*
 * Turns a list of File objects delivered through PathListCallback into their absolute path strings
 * and passes that list to the owning activity's destination picker.
 */
package com.obdator.security.sync;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class AbsolutePathCollector implements PathListCallback
{
	final BrowseLocalBaseActivity manager;
	
	AbsolutePathCollector( BrowseLocalBaseActivity manager )
	{
		this.manager = manager;
	}

	public void onPathsReady( ArrayList paths )
	{
		ArrayList result = new ArrayList();
		
		for ( Iterator it = paths.iterator(); it.hasNext(); )
		{
			// Every element is cast to File, so the incoming list must hold only File objects.
			File pathName = (File) it.next();
			result.add( pathName.getAbsolutePath() );
		}
		
		manager.pickItemsDestination( result );
	}
}
