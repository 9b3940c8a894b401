/*
 * Reacts to shared-preference changes for a ScanService. A few short keys trigger device locking,
 * a one-shot foreground runnable, or the start of a single poll thread. The scan-frequency key
 * reschedules the daily alarm, a fixed set of status keys refreshes the notification, and every
 * changed key is reported.
 */
package com.obdator.security;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final ScanService service;

	PreferenceChangeListener(final ScanService s) {
		service = s;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
		// The short keys are matched ignoring case, while the long keys further down use
		// case-sensitive compareTo.
		if (key.compareToIgnoreCase("ild") == 0) {
			if (PrefsStore.getBooleanPref(service.getApplicationContext(), "ild", false)) {
				DeviceAdminUtils.lockDevice(service.getApplicationContext());
			}
		} else if (key.compareToIgnoreCase("is") == 0) {
			if (PrefsStore.getBooleanPref(service.getApplicationContext(), "is", false)) {
				new Thread(service.foregroundRunnable).start();
				
				// Clearing the flag after starting the thread makes it a one-shot trigger; a
				// change event for the cleared value finds it false and does nothing.
				PrefsStore.setBooleanPref(service.getApplicationContext(), "is", false);
			}
		} else if (key.compareToIgnoreCase("rw") == 0) {
			if (PrefsStore.getBooleanPref(service.getApplicationContext(), "rw", false)) {
				// The lock together with the null check allows at most one poll thread to be
				// started here, and this listener never resets pollThread.
				synchronized(service.threadLock) {
					if (service.pollThread == null)
					{
						if (!PrefsStore.getBooleanPref(service.getApplicationContext(), "ild", false)) {							
							// Starting polling also sets the lock flag, which reaches the lock
							// branch above if this listener receives that change.
							PrefsStore.setBooleanPref(service.getApplicationContext(), "ild", true);
						}
						service.pollThread = new Thread(service.pollRunnable);
						service.pollThread.start();
					}
				}
			}
		}			
		
		// This check sits apart from the chain above, so this key both reschedules the alarm and,
		// below, refreshes the notification.
		if (key.compareTo( "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY" ) == 0)
		{
			ScanScheduler.setDailyAlarm(service);
		}
		

		if ((key.compareTo("PREF_SHIELDS_INSTALL") == 0)
				|| (key.compareTo("PREF_SHIELDS_FILE_SYSTEM") == 0)
				|| (key.compareTo("PREF_SHIELDS_EXECUTION") == 0)
				|| (key.compareTo("PREF_SHIELDS_DIALER") == 0)
				|| (key.compareTo("PREF_SETTINGS_AUDIT_UNKSRC_ENABLED") == 0)
				|| (key.compareTo("PREF_SETTINGS_AUDIT_USBDBG_ENABLED") == 0)
				|| (key.compareTo("PREF_SHIELDS_SECURE_BROWSING") == 0)
				|| (key.compareTo("PREF_SHIELDS_LOST_PHONE") == 0)
				|| (key.compareTo("PREV_LOST_DEVICE_PWD_PROTECT") == 0)
				|| (key.compareTo("CURRENT_APP_THREAT_COUNT") == 0)
				|| (key.compareTo("CURRENT_FILE_THREAT_COUNT") == 0)
				|| (key.compareTo("PREF_ONGOING_NOTIFICATION") == 0)
				|| (key.compareTo("last_scan") == 0)
				|| (key.compareTo( "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY" ) == 0)
		)
		{
			// If anything changes here update the notification.
			if (key.compareTo( "PREF_ONGOING_NOTIFICATION" ) == 0)
			{
				// Only the ongoing-notification key also updates the service's foreground state
				// before the refresh.
				service.updateForeground();
			}
			NotificationHelper.updateNotification(service);
		}
		
		// Runs for every key, including keys that no branch handles.
		SettingsReporter.reportSettingByPref(service.getApplicationContext(), key);
	}
}
