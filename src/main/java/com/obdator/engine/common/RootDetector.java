/*
 * Checks the device environment and passes device id work to DeviceIdentity. The root result is
 * computed once, when the class loads, and cached in rooted. The emulator and debuggable checks
 * run again on each call.
 */
package com.obdator.engine.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;

public class RootDetector {
	private static boolean rooted = checkRoot();

	protected static String loadDeviceId(Context context) {
		return DeviceIdentity.getDeviceId(context);
	}

	protected static void saveDeviceId(Context context, String deviceId) {
		DeviceIdentity.storeDeviceId(context, deviceId);
	}

	protected static String getSerialNumber() {
		return DeviceIdentity.getSerialNumber();
	}

	public static boolean isRooted() {
		return rooted;
	}

	private static boolean checkRoot() {
		try {
			// Builds signed with test keys count as rooted straight away.
			if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
				return true;
			}
			String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
					"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
			for (String path : paths) {
				try {
					File su = new File(path + "su");
					if (su.exists()) {
						return true;
					}
				} catch (Exception e) {
				}
			}
			// a writable system directory indicates root access
			for (String path : paths) {
				try {
					File f = new File(path + "rj_nonexistingname");
					// Being able to create a file in one of these directories counts as root; the
					// probe file is deleted at once.
					if (f.createNewFile()) {
						f.delete();
						return true;
					}
				} catch (Exception e) {
				}
			}
			// Success here only means exec could start the command; the process is destroyed
			// without waiting for it.
			if (commandExists("su")) {
				return true;
			}
			commandExists("ps");
		} catch (Exception e) {
		}
		// Reached when no earlier check matched or when one of them threw; the Superuser package
		// file is the last check.
		try {
			return new File("/system/app/Superuser.apk").exists();
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean commandExists(String command) {
		try {
			Process p = Runtime.getRuntime().exec(command);
			p.destroy();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isEmulator() {
		if (Build.MODEL.startsWith("sdk")) {
			return true;
		}
		return Build.MODEL.startsWith("Android SDK");
	}

	public static boolean isDebuggable(Context context) {
		return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}
}
