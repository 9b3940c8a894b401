package com.obdator.engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * FileObserverManager manages the file observers that watch the downloads folder
 * of each available storage root.
 */
class FileObserverManager
{
	/**
	 * Static, so it is shared by all instances. Null means nothing is being watched.
	 */
	private static ArrayList observers = null;

    /**
     * Pending delayed scans, keyed by file path. Each entry holds the timer that starts the scan.
     */
    static Hashtable pendingScans = new Hashtable();

    /**
     * Context used to dispatch events and start scans.
     */
    Context context;

    public FileObserverManager(Context context)
    {
        this.context = context;
    }

    /**
     * Stops first so a restart never leaves old observers running. Returns true once a new list is
     * built, even if no downloads folder exists.
     */
    public synchronized boolean startWatching()
    {
    	stopObservers();
		return startObservers();
    }
    
    public synchronized void stopWatching()
    {
    	stopObservers();
    }
    
	private boolean startObservers()
	{
		boolean returnVal = false;
	
		if (observers == null)
		{
			observers = new ArrayList();
			
			List<File> availableStorage = (List<File>) StorageLocator.checkRoot();
			
			for (File root : availableStorage)
			{
				// Roots without a downloads folder are skipped and stay unwatched until the next
				// startWatching.
				File downloadsFolder = new File(root, Environment.DIRECTORY_DOWNLOADS);
				
				// If the downloads folder exists, then watch it for file downloads.
				if (downloadsFolder.exists())
				{
					PathFileObserver downloadObserver = new DownloadsFileObserver(this, downloadsFolder.getAbsolutePath());
					downloadObserver.startWatching();
					observers.add(downloadObserver);
					EngineLog.info("Starting FileSystem file observer, watching: " + downloadsFolder.getAbsolutePath());
				}
			}
			
			returnVal = true;
		}
		
		return returnVal;
	}

	private void stopObservers()
	{
		if (observers != null)
		{
			EngineLog.debug("Freeing FileSystem file observer");
			
			for (int i=0; i<observers.size(); i++)
			{
				PathFileObserver observer = (PathFileObserver)observers.get(i);
				observer.stopWatching();
				// Clears each slot after stopping its observer, before the list itself is dropped.
				observers.set(i, null);
			}
			
			observers = null;
		}
	}
}
