/*
 * Handles the legacy GCM registration and message broadcasts and starts registration.
 * startRegistration gives up if the LDP feature is hidden, if the Market package is missing, or if
 * there is no Google account before Jelly Bean. Otherwise it asks the registration service for an
 * ID unless one is already stored, and sets a lock-guarded pending flag. The reply arrives as a
 * REGISTRATION broadcast, which may store and report the new ID and then clears the flag. An
 * incoming RECEIVE broadcast is either run as a command or triggers a command poll in ScanService.
 */
package com.obdator.security;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obdator.engine.ScanEngineApi;

public class GcmReceiver extends AnalyticsReceiver {
	/**
	 * Stays true until this process sends its first registration request; while it is true,
	 * startRegistration drops any stored ID so that a fresh one is requested.
	 */
	private static boolean firstRun = true;
	/**
	 * Set while a registration request is in flight, guarded by registrationLock. Every
	 * registration reply clears it, and so does a failed service start.
	 */
	private static boolean registrationPending = false;
	private static Object registrationLock = new Object();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("WebrootSecurity", "GCM: intent received");
		if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION"))
			handleRegistrationResult(context, intent);
		else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.RECEIVE"))
			handleIncomingMessage(context, intent);
	}

	private void handleRegistrationResult(Context context, Intent intent) {
		String gcmId = intent.getStringExtra("registration_id");
		// An error extra takes priority over the unregistered and registration_id extras; each
		// error is only logged and no retry is scheduled here.
		if (intent.getStringExtra("error") != null) {
			Logger.debug("WebrootSecurity", "GCM: registration failed");
			String error = intent.getStringExtra("error");
			if (error.equals("ERROR_SERVICE_NOT_AVAILABLE"))
				Logger.debug("WebrootSecurity", "GCM: SERVICE_NOT_AVAILABLE");
			else if (error.equals("ACCOUNT_MISSING"))
				Logger.debug("WebrootSecurity", "GCM: ACCOUNT_MISSING");
			else if (error.equals("AUTHENTICATION_FAILED"))
				Logger.debug("WebrootSecurity", "GCM: AUTHENTICATION_FAILED");
			else if (error.equals("TOO_MANY_REGISTRATIONS"))
				Logger.debug("WebrootSecurity", "GCM: TOO_MANY_REGISTRATIONS");
			else if (error.equals("INVALID_SENDER"))
				Logger.debug("WebrootSecurity", "GCM: INVALID_SENDER");
			else if (error.equals("PHONE_REGISTRATION_ERROR"))
				Logger.debug("WebrootSecurity",
						"GCM: PHONE_REGISTRATION_ERROR");
			else if (error.equals("SERVICE_NOT_AVAILABLE"))
				Logger.debug("WebrootSecurity", "GCM: SERVICE_NOT_AVAILABLE");
			else
				Logger.debug("WebrootSecurity",
						"GCM: UNKNOWN ERROR RESPONSE: " + error);
		} else if (intent.getStringExtra("unregistered") != null) {
			Logger.debug("WebrootSecurity", "GCM: unregistered");
			// Unregistration done, nothing else to do.
		} else if (gcmId != null) {
			Logger.debug("WebrootSecurity", "GCM: " + gcmId);
			PrefsStore.setStringPref(context, "PREF_GCM_REGISTRATION_ID", gcmId);
			SettingsReporter.reportSettingByPref(context,
					"PREF_GCM_REGISTRATION_ID");
		}
		// Reached after an error, an unregistration or a new ID alike, so a later
		// startRegistration can send a new request.
		GcmReceiver.setRegistrationPending(false);
	}

	private void handleIncomingMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String msg = extras.getString("message");
		// Only a digit from 1 to 5, then a space, then text counts as a command; any other text,
		// or a missing message, is treated as a prompt to poll.
		if (msg != null && isCommandMessage(msg)) {
			Logger.debug("WebrootSecurity", "GCM message received: " + msg);
			LdpCommandHandler cmnd = new LdpCommandHandler();
			cmnd.handleSmsMessage(context, msg);
		} else {
			Logger.debug("WebrootSecurity",
					"GCM tickler received: Polling for commands");
			context.startService(new Intent(
					"ACTION_COMMAND_POLL").setClass(context, ScanService.class));
		}
	}

	private boolean isCommandMessage(String msg) {
		// matches must fit the whole string, so "3 lock" passes while "13 lock" and "6 lock" fail;
		// because a dot matches no line break, a multi-line message also fails.
		return msg.matches("[1-5] .*");
	}

	public static void setRegistrationPending(boolean pending) {
		synchronized (registrationLock) {
			GcmReceiver.registrationPending = pending;
		}
	}

	public static void startRegistration(Context appContext) {
		// Do nothing if no LDP
		if (BuildOptions.getBoolean(appContext, "hideFeatureLDP")) {
			return;
		}

		// Make sure Market is available
		if (!ScanEngineApi.isPackageInstalled(appContext,
				"com.android.vending")) {
			Logger.debug("WebrootSecurity",
					"Unable to use GCM as Android Market is not present");
			return;
		}

		// Before Jelly Bean, GCM needs a Google account on the device.
		if (!hasGoogleAccount(appContext)
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Logger.debug("WebrootSecurity",
					"Unable to use GCM as no Google account present for API 15 or lower.");
			return;
		}

		Logger.debug("WebrootSecurity", "Entering GCM register");
		// Start GCM if not already registered
		String gcmID = null;
		// Removing the stored ID on the first call leaves gcmID null and forces a new
		// registration; on later calls a stored ID means no request is sent.
		if (firstRun == true)
			PrefsStore.removePref(appContext, "PREF_GCM_REGISTRATION_ID");
		else
			gcmID = PrefsStore.getStringPrefOrDefault(appContext,
					"PREF_GCM_REGISTRATION_ID");

		if (gcmID != null && !gcmID.equals(""))
			Logger.debug("WebrootSecurity", "GCM ID: " + gcmID);
		else {
			// The flag is checked and set under one lock, so a second caller returns while a
			// request is pending; that early return also leaves firstRun unchanged.
			synchronized (registrationLock) {
				if (GcmReceiver.registrationPending)
					return;
				GcmReceiver.registrationPending = true;
			}
			Logger.debug("WebrootSecurity",
					"Calling GCM registration service");
			Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// Service intents must name their package from API 21.
			intent.setPackage("com.google.android.gsf");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					appContext, 0, new Intent(), 0);
			intent.putExtra("app", pendingIntent);
			intent.putExtra("sender", "YOUR_GCM_SENDER_ID");
			ComponentName ex = appContext.startService(intent);
			// startService returns null when no matching service exists; no reply can then arrive,
			// so the pending flag is cleared here.
			if (ex == null) {
				Logger.debug("WebrootSecurity",
						"GCM registration service does not exist and could not be started");
				GcmReceiver.setRegistrationPending(false);
			} else
				Logger.debug("WebrootSecurity",
						"GCM registration service started.  Service description: "
								+ ex.flattenToString());
			firstRun = false;
		}
	}

	private static boolean hasGoogleAccount(Context appContext) {
		AccountManager accountManager = AccountManager.get(appContext);
		Account[] accounts = accountManager.getAccounts();
		boolean foundAccount = false;
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				foundAccount = true;
				break;
			}
		}
		return foundAccount;
	}
}
