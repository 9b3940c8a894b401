package com.obdator.engine.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.obdator.engine.common.AppUsageHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Finds the top package by API level: running tasks below 20, foreground process importance when
 * access is granted, otherwise a /proc scan. Its own package is never returned.
 */
class TopActivityTracker
{
    private ActivityManager activityManager;
    private final Context appContext;
    private String ownPackage;
    private String lastTopPackage = null;
    private Set knownPackages = new HashSet();

    TopActivityTracker(Context context)
    {
        activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        appContext = context.getApplicationContext();
        ownPackage = context.getPackageName();
    }

    /**
     * Returns packages that appeared since the last call. Below API 22 this is at most the top
     * package when it changed. From 22 on, it is active packages missing from the previous set,
     * excluding its own package.
     */
    protected Set getNewPackages(Context context)
    {
        Set newPackages = new HashSet();
        if (android.os.Build.VERSION.SDK_INT < 22)
        {
            String currentPackage = getTopPackage();
            if (currentPackage != null
            && ! currentPackage.equals(lastTopPackage))
            {
                newPackages.add(currentPackage);
            }
            // Stored even when null, so the same package is reported again after a null.
            lastTopPackage = currentPackage;
        }
        else
        {
            Set currentPackages = AppUsageHelper.getActivePackages(context);
            // Guards the knownPackages swap against concurrent calls.
            synchronized (this)
            {
                Iterator iterator = currentPackages.iterator();
                String packageName;
                while (iterator.hasNext())
                {
                    packageName = (String) iterator.next();
                    if ((ownPackage.equals(packageName) == false)
                    && (knownPackages.contains(packageName) == false))
                    {
                        newPackages.add(packageName);
                    }
                }
                // A package is reported only when it newly appears; one that leaves and returns is
                // reported again.
                knownPackages = currentPackages;
            }
        }
        return newPackages;
    }

    protected String getTopPackage()
    {
        String packageName = null;
        try
        {
            if (android.os.Build.VERSION.SDK_INT < 20)
            {
                @SuppressWarnings("deprecation")
                List taskInfoList = activityManager.getRunningTasks(1);
                // An empty list throws here; the catch below leaves the result null.
                ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo)taskInfoList.get(0);
                ComponentName componentInfo = taskInfo.topActivity;
                packageName = componentInfo.getPackageName();
            }
            else if (AppUsageHelper.hasRunningProcessAccess(appContext))
            {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null)
                {
                    for (int i=0; i < processes.size(); i++)
                    {
                        ActivityManager.RunningAppProcessInfo process = processes.get(i);
                        if ((process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        && (process.pkgList.length > 0))
                        {
                            // NOTE: track only the first package in pkgList
                            packageName = process.pkgList[0]; 
                            break;
                        }
                    }
                }
            }
            else
            {
                // Fall back to scanning /proc.
                packageName = ForegroundAppFinder.findForegroundPackage(appContext);
            }
        }
        catch (Exception ignore) { }

        // Its own app in front is reported as null, the same as unknown.
        if (ownPackage.equals(packageName))
        {
            packageName = null;
        }

        ForegroundMonitor.log("TOP=" + packageName);
        return packageName;
    }    
}
