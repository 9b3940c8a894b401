package com.obdator.engine;

import android.os.FileObserver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * DownloadsFileObserver is responsible for registering for file events under the "Downloads" folder.
 * The purpose of this class is to know when a file was downloaded so that we can scan it.
 */
class DownloadsFileObserver extends PathFileObserver
{
    final FileObserverManager manager;
    
	DownloadsFileObserver(FileObserverManager manager, String path)
	{
		super(path);
		
		this.manager = manager;
	}

	@Override
	public void onEvent(int event, String filepath)
	{
		if(filepath != null)
		{
			// Events report a name relative to the watched folder, so it is joined to the folder
			// path here.
			final String absolutePath = getPath() + "/" + filepath;

			// A write cancels any pending timer so a file still being written is not scanned
			// early. A later close schedules a fresh scan.
			if ((event & FileObserver.MODIFY) != 0)
			{
				// The file is still being written, so drop any pending scan for it.
				synchronized(FileObserverManager.pendingScans)
				{
					if (FileObserverManager.pendingScans.containsKey(absolutePath))
					{
						Timer t = (Timer)FileObserverManager.pendingScans.get(absolutePath);
						t.cancel();
						FileObserverManager.pendingScans.remove(absolutePath);
					}
				}
			}
			
			if ((event & FileObserver.CLOSE_WRITE) != 0 || (event & FileObserver.MOVED_TO) != 0)
			{
				// The download event is sent even when the file is already listed and no scan
				// follows.
				MonitorEventDispatcher.notifyFileDownloaded(manager.context, absolutePath);
				
				// Only schedule a scan if the file is not already listed.
				if (MalwareFoundFileList.getFileByPath(manager.context.getApplicationContext(), absolutePath) == null)
				{
					// One Timer per file. It is registered before scheduling so that a MODIFY
					// event can find and cancel it.
					final Timer t = new Timer();
					// Add this download into the queue, so that we know it's in the pipeline.
					synchronized(FileObserverManager.pendingScans)
					{
						Timer old = (Timer)FileObserverManager.pendingScans.put(absolutePath, t);
						if (old != null)
						{
							old.cancel();
						}
					}
					
					// Delay to allow file to finish writing.
					final TimerTask scan = new DelayedScanTask(this, absolutePath);
					t.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							try
							{
								scan.run();
							}
							finally
							{
								t.cancel();
							}
						}
					}, 2000);
				}
			}
		}
	}
}
