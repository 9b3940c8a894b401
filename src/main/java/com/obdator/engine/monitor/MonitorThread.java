package com.obdator.engine.monitor;

import android.content.Context;

import java.util.Date;

/**
 * Each pass waits under monitorLock, then calls checkForeground outside the lock, so callbacks
 * cannot block stop, resume or signalLoadChanged.
 */
class MonitorThread implements Runnable
{
    final ForegroundMonitor monitor;
    final Context appContext;

    MonitorThread(ForegroundMonitor monitor, Context context)
    {
        this.monitor = monitor;
        this.appContext = context;
    }

    @Override
    public void run()
    {
        ForegroundMonitor.log("run");
        monitor.startObserver();
        while (monitor.isActive())
        {
            ForegroundMonitor.log("monitor active");
            long waitDelay = 0;
            synchronized (monitor.monitorLock)
            {
                try
                {
                    ForegroundMonitor.log("waiting...");
                    waitDelay = monitor.getWaitDelay(appContext);
                    // A delay of 0 waits until notified.
                    monitor.monitorLock.wait(waitDelay);
                    if (monitor.loadChanged
                    && ! monitor.isPhoneInUse(appContext))
                    {
                        // The load average signaled a change, so wait about
                        // 150 ms before checking on the state of things.
                        long time = (new Date()).getTime() + 150;
                        // Waits in 100 ms steps until 150 ms have passed; a notify can end a step
                        // early, so the deadline is checked again each time.
                        do
                        {
                            monitor.monitorLock.wait(100);
                        } while ((new Date()).getTime() < time);
                    }
                }
                catch (InterruptedException ignore) { }
                ForegroundMonitor.log("awake");

                // Checked after waking so that stop() exits without one more foreground check.
                if (monitor.isActive() == false)
                {
                    break;
                }
            }
            ForegroundMonitor.log("fire");
            monitor.checkForeground(appContext);
        }
        // Reached on both loop exits, so the observer never outlives the thread.
        monitor.stopObserver();
        ForegroundMonitor.log("Stopped");
    }
}
