package com.obdator.engine.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Running processes and packages, as the activity manager reports them.
 */
public final class AppUsageHelper {

	private AppUsageHelper() {
	}

	private static List<ActivityManager.RunningAppProcessInfo> listProcesses(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
		return processes != null ? processes : new ArrayList<ActivityManager.RunningAppProcessInfo>();
	}

	public static List<ProcessInfo> getRunningProcesses(Context context) {
		List<ProcessInfo> result = new ArrayList<ProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo p : listProcesses(context)) {
			result.add(new ProcessInfo(p.pid, p.uid, p.processName, p.pkgList));
		}
		return result;
	}

	/**
	 * Names of the packages hosted by running processes, each once.
	 */
	public static Collection getRunningPackages(Context context) {
		Set packages = new LinkedHashSet();
		for (ProcessInfo p : getRunningProcesses(context)) {
			for (String pkg : p.getPackageList())
				packages.add(pkg);
		}
		return packages;
	}

	/**
	 * Names of the packages of the processes in the foreground.
	 */
	public static Set getActivePackages(Context context) {
		Set packages = new HashSet();
		for (ActivityManager.RunningAppProcessInfo p : listProcesses(context)) {
			if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && p.pkgList != null) {
				for (String pkg : p.pkgList)
					packages.add(pkg);
			}
		}
		return packages;
	}

	/**
	 * True when the process list shows processes of other applications, not only our own.
	 */
	public static boolean hasRunningProcessAccess(Context context) {
		int ownUid = Process.myUid();
		for (ActivityManager.RunningAppProcessInfo p : listProcesses(context)) {
			if (p.uid != ownUid)
				return true;
		}
		return false;
	}
}
