/*
 * Runs on a thread started by SettingsReporter.reportSettingByPref. It maps one preference key to
 * a numeric portal setting id and reads that preference with the type the setting uses. It then
 * passes the value to a SettingsReporter method, which enqueues the portal message. A key that
 * matches no branch sends nothing.
 */
package com.obdator.security;

import android.content.Context;

import java.util.Date;

/** task for sending status of a setting to the portal in the background */
final class SettingReportTask implements Runnable {

	/**
	 * The key is matched exactly and is case-sensitive, since compareTo returns 0 only for equal
	 * strings.
	 */
	final String prefKey;
	final Context context;

	SettingReportTask(Context context, String prefKey) {
		this.context = context;
		this.prefKey = prefKey;
	}
	
	/**
	 * Sends a message to the portal indicating that a setting has changed
	 */
	@Override
	public void run() {

		// This makes sure the queue is ready, before we try to perform the rest of the code.
		//
		boolean ready = MobilePortalMessages.ensureQueueReady(context);

		// Any exception is swallowed and the thread just ends. This includes the
		// NumberFormatException from the frequency parse.
		try {
			// If ensureQueueReady returns false, no setting is reported on this run.
			if (ready) {
				if (prefKey.compareTo("PREF_SHIELDS_INSTALL") == 0) {
					// Boolean settings are sent as 1 for true and 0 for false.
					SettingsReporter.reportBooleanSetting(context, 3,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_SHIELDS_FILE_SYSTEM") == 0) {
					SettingsReporter.reportBooleanSetting(context, 4,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_SHIELDS_EXECUTION") == 0) {
					SettingsReporter.reportBooleanSetting(context, 5,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_SETTINGS_AUDIT_UNKSRC_ENABLED") == 0) {
					SettingsReporter.reportBooleanSetting(context, 6,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_SETTINGS_AUDIT_USBDBG_ENABLED") == 0) {
					SettingsReporter.reportBooleanSetting(context, 7,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_SHIELDS_LOST_PHONE") == 0) {
					SettingsReporter.reportBooleanSetting(context, 8,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_SHIELDS_SECURE_BROWSING") == 0) {
					SettingsReporter.reportBooleanSetting(context, 9,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_LOST_DEVICE_WATCH_SIMCARD") == 0) {
					SettingsReporter.reportBooleanSetting(context, 13,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_CALL_BLOCKING_ENABLED") == 0) {
					SettingsReporter.reportBooleanSetting(context, 14,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS") == 0) {
					SettingsReporter.reportBooleanSetting(context, 15,
							PrefsStore.getBooleanPrefOrDefault(context, prefKey));
				} else if (prefKey.compareTo("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY") == 0) {
					// The frequency is stored as a string and parsed here. A value such as "7"
					// sends 7, while a non-numeric value throws, so nothing is sent.
					SettingsReporter.reportIntSetting(context, 11,
							Integer.parseInt(PrefsStore.getStringPrefOrDefault(context, prefKey)));
					
				} else if (prefKey.compareTo("last_scan") == 0) {

					// The stored long is used as epoch milliseconds for the Date.
					// reportDateSetting then sends it as a UTC string.
					SettingsReporter.reportDateSetting(context, 10,
							new Date(PrefsStore.getLongPrefOrDefault(context, prefKey)));

				} else if (prefKey.compareTo("PREF_SETTINGS_AUDIT_LAST_SCAN") == 0) {

					SettingsReporter.reportDateSetting(context, 16,
							new Date(PrefsStore.getLongPrefOrDefault(context, prefKey)));

				} else if (prefKey.compareTo("PREF_GCM_REGISTRATION_ID") == 0) {

					String id = PrefsStore.getStringPrefOrDefault(context, prefKey);

					// need to make sure it's a valid id
					if (id != null && !id.equals("")) {
						// Setting 19 is sent only once a non-empty registration id is stored.
						SettingsReporter.reportStringSetting(context, 19, id);
					}
				}
			}
		} catch (Exception ex) {
			/*gotta catch'em all*/
		}
	}
}
