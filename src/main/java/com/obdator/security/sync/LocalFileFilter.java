/*
 * File filter that accepts every entry that is not a directory and rejects all directories.
 */
package com.obdator.security.sync;

import java.io.File;
import java.io.FileFilter;

class LocalFileFilter implements FileFilter
{
	final BrowseLocalBaseActivity manager;
	
	LocalFileFilter( BrowseLocalBaseActivity manager )
	{
		this.manager = manager;
	}
	
	public boolean accept( File file )
	{
		return ( !file.isDirectory() );
	}
}
