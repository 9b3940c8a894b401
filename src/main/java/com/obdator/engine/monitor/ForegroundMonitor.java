package com.obdator.engine.monitor;

import android.content.Context;
import android.os.FileObserver;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tracks the package in front and reports it to MonitorCallbacks and ForegroundListener from its
 * own thread.
 */
public final class ForegroundMonitor
{
    /**
     * These packages never reach the listener and never trigger onNonExcludedForeground.
     */
    private static final List<String> excludedPackages = Arrays.asList(
        "com.android.phone", "com.amazon.uhura", "com.android.incallui",
        "com.sec.imsservice", "com.google.android.inputmethod.latin");

    private final MonitorCallbacks callbacks;
    private final ForegroundListener listener;
    private boolean active = false;
    final Object monitorLock = new Object();
    /**
     * Static, so shared by all instances. Once true, getWaitDelay lets the thread wait with no
     * timeout unless the phone or listener is active.
     */
    static boolean loadChanged = false;
    boolean suspended = false;
    private String lastPackage = null;
    private TopActivityTracker tracker; 

    /**
     * tracker must be set before the thread starts, because the thread's first check uses it.
     */
    public ForegroundMonitor(
        Context context, 
        MonitorCallbacks callbacks,
        ForegroundListener listener)
    {
        this.callbacks = callbacks;
        this.listener = listener;

        active = true;
        tracker = new TopActivityTracker(context);

        Thread thread = new Thread(new MonitorThread(this, context));
        thread.start();
    }

    /**
     * Read under monitorLock so the monitor thread sees a stop() made on another thread.
     */
    public boolean isActive()
    {
        boolean ret = false;
        synchronized (monitorLock)
        {
            ret = active;
        }
        return ret;
    }

    /**
     * notifyAll wakes a thread in wait so it exits without sleeping out its delay.
     */
    public void stop()
    {
        synchronized (monitorLock)
        {
            if (active)
            {
                active = false;
                monitorLock.notifyAll();
            }
        }
    }

    /**
     * Below API 16 no loadavg observer is created, so this sets loadChanged and the thread waits
     * for notifications instead of polling every 2000 ms.
     */
    public void checkLegacySdk()
    {
        // "Legacy SDK" = older than API 16.
        if (android.os.Build.VERSION.SDK_INT < 16)
        {
            signalLoadChanged();
        }
    }

    /**
     * The thread keeps running; while suspended, getWaitDelay returns 0, so it waits until resume
     * or stop notifies it.
     */
    public void suspend()
    {
        log("setting suspend flag");
        suspended = true;
        stopObserver();
    }

    /**
     * Restarts the observer and wakes the thread so polling resumes at once.
     */
    public void resume()
    {
        if (suspended)
        {
            synchronized (monitorLock)
            {
                log("resuming");
                suspended = false;
                startObserver();
                monitorLock.notifyAll();
            }
        }
    }

    final void signalLoadChanged()
    {
        synchronized (monitorLock)
        {
            loadChanged = true;
            monitorLock.notifyAll();
        }
    }

    /**
     * Returns milliseconds for monitorLock.wait; 0 means wait until notified. Priority: phone busy
     * 400, listener enabled 1000, no load signal yet 2000.
     */
    final long getWaitDelay(Context context)
    {
        long waitDelay = 0;
        if (!suspended)
        {
            if (isPhoneInUse(context))
            {
                // Check the status frequently while the phone is in use
                waitDelay = 400;
            }
            else if (isListenerActive(context))
            {
                // While the listener is active, check the active package
                // occasionally.
                waitDelay = 1000;
            }
            else if (! loadChanged)
            {
                // Poll slowly until the load average signals a change.
                waitDelay = 2000;
            }
            else
            {
                // Allow an indefinite wait for a signal.
                waitDelay = 0;
            }
        }
        return waitDelay;
    }

    /**
     * When the phone is busy, only reports that a non-excluded package is in front. Otherwise
     * reports packages that are new since the last call. In both cases the listener then gets
     * top-package changes.
     */
    void checkForeground(Context context)
    {
        if (callbacks != null)
        {
            if (callbacks.isPhoneBusy(context))
            {
                String topPackage = tracker.getTopPackage();
                if (topPackage == null) return;

                for (String p : excludedPackages)
                {
                    if (topPackage.equals(p))
                    {
                        // Don't anything ever for excluded packages.
                        return;
                    }
                }

                // The phone is busy and the foreground is not an excluded
                // package, fire an event.
                callbacks.onNonExcludedForeground();
                // No point checking anything else, fall through to
                // isListenerActive
            }
            else
            {
                // Get the packages and fire events if active
                if (callbacks.hasNewPackages(context))
                {
                    // Each package returned is reported once, in set order.
                    Set<String> pkgSet = tracker.getNewPackages(context);
                    Iterator<String> pkgIter = pkgSet.iterator();
                    String currentPackage = null;
                    while (pkgIter.hasNext())
                    {
                        currentPackage = pkgIter.next();
                        callbacks.onPackageStarted(context, currentPackage);
                    }
                }
            }
        }
        // The listener hears only changes. Because excluded packages also replace lastPackage, the
        // sequence A, keyboard, A notifies A twice.
        if (isListenerActive(context))
        {
            String topPackage = tracker.getTopPackage();
            if (topPackage == null)
            {
                // Clearing on null means the same package is reported again once it reappears.
                lastPackage = null;
                return;
            }

            for (String p : excludedPackages)
            {
                if (topPackage.equals(p))
                {
                    // Update the last package but skip the listener.
                    lastPackage = topPackage;
                    return;
                }
            }

            if (! topPackage.equals(lastPackage))
            {
                // Notify the listener.
                listener.onForegroundChanged(context, topPackage);
                lastPackage = topPackage;
            }
        }
    }

    private boolean isListenerActive(Context context)
    {
        return listener != null && listener.isEnabled(context);
    }

    final boolean isPhoneInUse(Context context)
    {
        return callbacks != null && callbacks.isPhoneBusy(context);
    }

    static void log(String str)
    {
    }

    // START FOREGROUND APP DETECTION HEURISTIC

    private FileObserver createLoadObserver()
    {
        // Null outside API 16 to 20 or when /proc/loadavg is missing; stopObserver accepts null.
        FileObserver observer = null;
        // This only runs for API 16 to 20 inclusive.
        if (android.os.Build.VERSION.SDK_INT >= 16
        && android.os.Build.VERSION.SDK_INT < 21)
        {
            // Observing file /proc/loadavg
            File loadFile = new File("/proc/loadavg");
            if (loadFile.exists())
            {
                log("starting file observer for /proc/loadavg");
                observer = new LoadAvgObserver(
                    this,
                    loadFile.getAbsolutePath(),
                    FileObserver.CLOSE_WRITE | FileObserver.CLOSE_NOWRITE);
                observer.startWatching();
            }
        }
        return observer;
    }

    /**
     * Static, so all instances share one observer reference.
     */
    private static FileObserver loadObserver = null;
    private static final Object observerLock = new Object();    

    // Fire up the file observer on /proc/loadavg.
    // One is only created for sdk levels 16 to 20 inclusive.
    final void startObserver()
    {
        // Uses observerLock rather than monitorLock because LoadAvgObserver also calls this from
        // the observer's event thread.
        synchronized (observerLock)
        {
            loadObserver = createLoadObserver();            
        }
    }

    final void stopObserver()
    {
        synchronized (observerLock)
        {
            if (loadObserver != null)
            {
                loadObserver.stopWatching();
            }
            loadObserver = null;
        }
    }

    // END FOREGROUND APP DETECTION HEURISTIC
}
