/*
 * Keeps one file monitor and one scan engine for the whole process in static fields, and starts or
 * stops them to match the current settings. The update methods check whether each feature is
 * enabled, then create, resume or shut down the instance. triggerScan, suspendScanController and
 * resumeScanController act on the engine and create it when it is missing. The class also stores
 * the persistent notification's appearance in preferences and rebuilds it from them when it starts
 * the persistent service. None of these methods synchronize on the shared fields.
 */
package com.obdator.engine;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.PreferenceStore;
import com.obdator.engine.common.ScanOption;

class ProtectionServiceManager {
	/**
	 * Stays null while both the execution check and the ild preference are off, and again after
	 * stopScanController.
	 */
	private static ProtectionEngine scanController = null;
	private static FileObserverManager fileMonitor = null;

	// file event monitor controls
	private static void ensureFileMonitor(Context context) {
		if (fileMonitor == null) {
			fileMonitor = new FileObserverManager(context);
		}

		// This may fail in some cases
		if (!fileMonitor.startWatching()) {
			// When startWatching reports failure, the monitor is dropped, so the next update
			// builds a new one.
			fileMonitor = null;
		}
	}

	protected static void stopFileMonitor() {
		if (fileMonitor != null) {
			fileMonitor.stopWatching();
			fileMonitor = null;
		}
	}

	protected static void updateFileMonitor(Context context) {
		if (ProtectionIntentService.isFileSystemEnabled(context)) {
			ensureFileMonitor(context);
		} else {
			stopFileMonitor();
		}
	}

	// scan controller start & control
	private static void ensureScanController(Context context) {
		if (scanController == null) {
			scanController = new ProtectionEngine(context.getApplicationContext());
		}

		// Resumes an existing engine as well, so an update after suspendScanController restarts
		// scanning.
		scanController.resumeScanning();
	}

	protected static void triggerScan(Context context, String caller) {
		if (scanController == null) {
			// Creates the engine only when the settings allow it; if both checks are off it stays
			// null and no scan is requested.
			updateScanController(context);
		}

		if (scanController != null) {
			scanController.requestScan();
		}
	}

	protected static void stopScanController() {
		if (scanController != null) {
			scanController.shutdown();
			scanController = null;
		}
	}

	protected static void updateScanController(Context context) {
		boolean ildEnabled = PreferenceStore.getBoolean(context, "ild");
		// The engine runs when the execution shield is enabled or the ild preference is set.
		if (ProtectionIntentService.isExecutionEnabled(context) || ildEnabled) {
			ensureScanController(context);
		} else {
			stopScanController();
		}
	}

	protected static void suspendScanController(Context context) {
		if (scanController != null) {
			scanController.pauseScanning();
		}
	}

	protected static void resumeScanController(Context context) {
		if (scanController == null) {
			updateScanController(context);
			// Will create & resume
		}

		if (scanController != null) {
			scanController.resumeScanning();
		}
	}

	protected static boolean isPersistentNotificationEnabled(Context context) {
		// This is not a read-only check: when the option is on and the service is not running, it
		// starts the service with no notification and id 0.
		return ensurePersistentNotification(context, false);
	}

	/**
	 * Returns true when the service is already running, or when the persistent option is on, in
	 * which case the service is started. Returns false only when the service is not running and
	 * the option is off.
	 */
	protected static boolean ensurePersistentNotification(Context context, boolean ensure) {
		boolean result = true;

		if (!ActiveProtectionService.isRunning()) {
			if (CommonEngine.isOptionEnabled(context, ScanOption.OPTION_PERSISTENT)) {
				showPersistentNotification(context, ensure);
			} else {
				result = false;
			}
		}

		return result;
	}

	private static void showPersistentNotification(Context context, boolean ensure) {
		Notification notification = null;
		int id = 0;
		if (ensure) {
			// A missing saved id reads as -1.
			id = PreferenceStore.getIntOrDefault(context, "PREF_SAVEDON_ID", -1);
			int icon = PreferenceStore.getInt(context, "PREF_SAVEDON_ICON");
			String title = PreferenceStore.getString(context, "PREF_SAVEDON_TITLE");
			String message = PreferenceStore.getString(context, "PREF_SAVEDON_TEXT");
			String ticker = PreferenceStore.getString(context, "PREF_SAVEDON_TICKER");
			String className = PreferenceStore.getString(context, "PREF_SAVEDON_TARGET");

			ApplicationInfo info = context.getApplicationInfo();
			if (info != null) {
				// A saved icon below 1 means none was stored, so the app icon is used; an empty
				// title falls back to the app label.
				if (icon < 1) {
					icon = info.icon;
				}

				if (title.length() < 1) {
					title = context.getString(info.labelRes);
				}
			}

			PendingIntent contentIntent = null;
			// If the target class cannot be loaded or the intent cannot be built, contentIntent
			// stays null and the notification has no tap action.
			try {
				Intent targetIntent = new Intent(context, Class.forName(className));
				contentIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
			} catch (Exception ex) {
				// intentionally ignore
			}
			
			notification = new Notification(icon, ticker, System.currentTimeMillis());
			notification.setLatestEventInfo(context, title, message, contentIntent);
		}

		// When ensure is false, the notification is null and the id is 0.
		ActiveProtectionService.startPersistent(context, null, notification, id);
	}

	protected static void clearPersistentNotificationPrefs(Context context) {
		PreferenceStore.remove(context, "PREF_SAVEDON_ID");
	}

	protected static void savePersistentNotificationPrefs(Context context, int id, int iconId, String title, String message, String ticker, Class targetClass) {
		if (id == 0) {
			// Only an id of 0 is replaced. Tracing the check below: 0 becomes 23546 and is saved,
			// 1 is not saved, and -5 is not saved.
			id = 23546; // Use this as a default
		}

		if (id > 1) {
			PreferenceStore.putInt(context, "PREF_SAVEDON_ID", id);
		}

		// Icon ids of 0 or 1 are not saved and leave any earlier value in place; a null string or
		// class also keeps the stored value.
		if (iconId > 1) {
			PreferenceStore.putInt(context, "PREF_SAVEDON_ICON", iconId);
		}

		if (title != null) {
			PreferenceStore.putString(context, "PREF_SAVEDON_TITLE", title);
		}

		if (message != null) {
			PreferenceStore.putString(context, "PREF_SAVEDON_TEXT", message);
		}

		if (ticker != null) {
			PreferenceStore.putString(context, "PREF_SAVEDON_TICKER", ticker);
		}

		if (targetClass != null) {
			PreferenceStore.putString(context, "PREF_SAVEDON_TARGET", targetClass.getName());
		}
	}
}
