/*
 * Keeps a static, duplicate-free list of LockdownListener objects and calls onLockdown on each
 * when notifyListeners runs, holding the list's lock throughout; a listener that throws is logged
 * and dropped.
 */
package com.obdator.engine;

import java.util.ArrayList;

public class LockdownMonitor
{
    private static ArrayList listeners = new ArrayList();

    public static void addListener(LockdownListener listener)
    {
        synchronized (listeners)
        {
            if (listeners.indexOf(listener) < 0)
            {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(LockdownListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    protected static void notifyListeners()
    {
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++)
            {
            	try
            	{
                    ((LockdownListener) listeners.get(i)).onLockdown();
            	}
            	catch(Exception e)
            	{
            		EngineLog.error("Bad lockdown listener encountered", e);
            		// The i-- keeps the loop at this index, so the next listener, now shifted down
            		// one slot, is still called.
            		listeners.remove(i--);
            	}
            }
        }
    }
}
