/*
 * Keeps a static registry of MasterClearListener objects and tells them when the foreground task's
 * top activity becomes the settings master clear screen. detectMasterClear reads the top activity
 * through ActivityManager and compares it with lastActivity, so an activity that stays on top is
 * reported once and not on every call. On a match it calls notifyListeners, which runs
 * onProtectionEvent on each listener while holding the list's lock and drops any listener that
 * throws.
 */
package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitor triggered by the logcat scanner; notifies listeners when the
 * master clear settings screen comes to the top.
 */
public final class ActiveProtectionMonitor
{
    /**
     * Holds MasterClearListener instances without duplicates, guarded by synchronizing on
     * the list itself.
     */
    private static ArrayList listeners = new ArrayList();
    /**
     * Flattened name of the top activity seen by the last detectMasterClear call, or null when no
     * task was returned; shared static state read and written without a lock.
     */
    private static String lastActivity = null;

    public static void addListener(MasterClearListener listener)
    {
        synchronized (listeners)
        {
            // indexOf compares with equals, so adding the same listener twice leaves one entry.
            if (listeners.indexOf(listener) < 0)
            {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(MasterClearListener listener)
    {
        synchronized (listeners)
        {
            // Removing a listener that was never added leaves the list unchanged.
            listeners.remove(listener);
        }
    }

    protected static void notifyListeners(Context context)
    {
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++)
            {
            	try
            	{
                    ((MasterClearListener) listeners.get(i)).onProtectionEvent();
            	}
            	catch(Exception e)
            	{
            		EngineLog.error("Bad active protection listener encountered", e);
            		// The i-- undoes the coming increment so the entry that shifts into slot i is
            		// not skipped: with A, B, C and B throwing at i=1, B is removed, C moves to
            		// index 1, and the next pass runs C.
            		listeners.remove(i--);
            	}
            }
        }
    }
    
    /**
     * Returns true only when this call notified the listeners.
     */
    protected static boolean detectMasterClear(Context context)
    {
    	boolean returnVal = false;
    	
    	String topActivity = getTopActivity(context);
    	
    	if (topActivity == null)
    	{
    		// Clearing the last activity means the same screen reappearing after an empty task
    		// list is reported again.
    		lastActivity = null;		
    	}
    	else if (topActivity.equalsIgnoreCase(lastActivity))
    	{
    		// Ignore repeated occurrences of the same activity.
    	}
    	else
    	{
    		lastActivity = topActivity;
    		
        	// equalsIgnoreCase(null) is false, so the first non-null activity always reaches this
        	// branch; the match is case-insensitive on the "package/class" form.
        	if (topActivity.equalsIgnoreCase("com.android.settings/com.android.settings.MasterClear"))
        	{
            	notifyListeners(context);
            	returnVal = true;
        	}
    	}

    	return returnVal;
    }
    
    // Gets the flattened name of the top activity.
    private static String getTopActivity(Context context)
    {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the most recent, whose top activity is the foreground one.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		
		// An empty task list yields null, which detectMasterClear treats as no activity.
		return runningTasks.isEmpty() ? null : ((ActivityManager.RunningTaskInfo)runningTasks.get(0)).topActivity.flattenToString();
    }
}
