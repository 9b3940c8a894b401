package com.obdator.security;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** Utility class for reporting application settings to the portal */
public class SettingsReporter {

	/**
	 * Starts a background task for reporting an application setting to the portal
	 * @param context The application context
	 * @param prefKey The name of the setting to report
	 */
	public static void reportSettingByPref(Context context, String prefKey) {
		
		// One thread per setting, so reportAllSettings starts fourteen threads that run in no
		// fixed order.
		Thread t = new Thread(new SettingReportTask(context, prefKey));
		t.start();
	}

	public static void reportBooleanSetting(Context context, int settingId, boolean value) {
		// Booleans are sent as 1 or 0.
		sendSettingChange(context, settingId, value ? 1 : 0);
	}

	public static void reportIntSetting(Context context, int settingId, int value) {
		sendSettingChange(context, settingId, value);
	}

	public static void reportDateSetting(Context context, int settingId, Date value) {
		// Dates are sent as a UTC string from PasswordManager.formatUtc.
		sendSettingChange(context, settingId, PasswordManager.formatUtc(value));
	}

	public static void reportStringSetting(Context context, int settingId, String value) {
		sendSettingChange(context, settingId, value);
	}

	/**
	 * Without an account nothing is enqueued and nothing is logged.
	 */
	private static void sendSettingChange(Context context, int settingId, Object value) {

		// only report when there is an account
		//
		if(LicenseManager.hasAccount(context)) {

			// The shape sent is {"params": {credentials, product code, settingId,
			// newSettingValue}}, enqueued as type 0. If a put throws, the message is still
			// enqueued, possibly without params.
			JSONObject message = new JSONObject();
			JSONObject params = new JSONObject();

			try {
				params.put("email", LicenseManager.getSecondaryName(context));
				params.put("passwordHash", LicenseManager.getStoredPassword(context));
				params.put("uniqueDeviceId", LicenseManager.getAccountName(context));
				params.put("installedProductCode", "30000000");

				params.put("settingId", settingId);
				params.put("newSettingValue", value);

				message.put("params", params);

			} catch (JSONException e) {
				Logger.error("WebrootSecurity", "settingChanged - JSONException: ", e);
			}

			// enqueue the message
			//
			MobilePortalMessages.enqueueMessage(context, 0, message);
		}
	}

	/**
	 * Reports all the application settings to the portal
	 * @param context The application context
	 */
	public static void reportAllSettings(Context context) {
		
		reportSettingByPref(context, "PREF_SHIELDS_INSTALL");
		reportSettingByPref(context, "PREF_SHIELDS_FILE_SYSTEM");
		reportSettingByPref(context, "PREF_SHIELDS_EXECUTION");
		reportSettingByPref(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED");
		reportSettingByPref(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED");
		reportSettingByPref(context, "PREF_SHIELDS_LOST_PHONE");
		reportSettingByPref(context, "PREF_SHIELDS_SECURE_BROWSING");
		reportSettingByPref(context, "PREF_LOST_DEVICE_WATCH_SIMCARD");
		reportSettingByPref(context, "PREF_CALL_BLOCKING_ENABLED");
		reportSettingByPref(context, "PREF_CALL_BLOCKING_BLOCK_UNKNOWN_NUMBERS");
		reportSettingByPref(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY");
		reportSettingByPref(context, "last_scan");
		reportSettingByPref(context, "PREF_SETTINGS_AUDIT_LAST_SCAN");
		// Setup is flagged complete as soon as the threads are started, not when their reports
		// have been enqueued.
		reportSettingByPref(context, "PREF_GCM_REGISTRATION_ID");

		// mark the portal setup as complete
		//
		PrefsStore.setBooleanPref(context, "PREF_MOBILE_PORTAL_SETUP_COMPLETE", true);
	}
}
