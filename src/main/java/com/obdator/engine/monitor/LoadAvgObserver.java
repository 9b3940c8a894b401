package com.obdator.engine.monitor;

import android.os.FileObserver;

/**
 * Treats every close of /proc/loadavg as a hint that the foreground app may have changed.
 */
class LoadAvgObserver extends FileObserver
{
    final ForegroundMonitor monitor;

    LoadAvgObserver(ForegroundMonitor monitor, String loadFile, int events)
    {
        super(loadFile, events);
        this.monitor = monitor;
    }

    @Override
    public void onEvent(int event, String path)
    {
        ForegroundMonitor.log("Event: " + event + " for /proc/loadavg/" + path);
        // 32768 is the inotify IN_IGNORED event: the watch was removed.
        if (event == 32768)
        {
            ForegroundMonitor.log("Detected IN_IGNORED event");
            if (! monitor.suspended)
            {
                // Recreates the removed watch unless the monitor is suspended.
                monitor.startObserver();
            }
        }
        // Signals for every event, IN_IGNORED included.
        monitor.signalLoadChanged();
    }
}
