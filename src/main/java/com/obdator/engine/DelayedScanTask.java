/*
 * TimerTask that takes its path out of FileObserverManager.pendingScans under that table's lock
 * and then starts a file scan of the path with the observer manager's context.
 */
package com.obdator.engine;

import java.util.TimerTask;

class DelayedScanTask extends TimerTask
{
	final DownloadsFileObserver observer;
	final String path;
	
	DelayedScanTask(DownloadsFileObserver observer, String filepath)
	{
		this.observer = observer;
		path = filepath;
	}
	
	@Override
	public void run()
	{
		synchronized(FileObserverManager.pendingScans)
		{
			FileObserverManager.pendingScans.remove(path);
		}
		
		ScanLauncher.startFileScan(observer.manager.context, path);
	}
}
