/*
 * Builds one command-poll request from the stored account credentials, queues it with
 * MobilePortalMessages as message type 10, and records the current time in PREF_LAST_COMMAND_POLL.
 * PasswordManager.startCommandPoll runs it on its own thread. It does nothing when the portal
 * build option is off.
 */
package com.obdator.security;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class CommandPollTask implements Runnable {
	final Context	appContext;
	
	CommandPollTask(Context context) {
		appContext = context;
	}
	
	@Override
	public void run() {
        if (BuildOptions.getBoolean(appContext, "useWebrootPortal")) {
        	final String INSTALLED_PRODUCT_CODE = "30000000";
        	
        	JSONObject jsonMessage = new JSONObject();
        	JSONObject jsonParam = new JSONObject();

			try {
				jsonParam.put("email", LicenseManager.getSecondaryName(appContext));
				jsonParam.put("passwordHash", LicenseManager.getStoredPassword(appContext));

				jsonParam.put("uniqueDeviceId", LicenseManager.getAccountName(appContext));
				jsonParam.put("installedProductCode", INSTALLED_PRODUCT_CODE);

				jsonMessage.put("params", jsonParam);
			} catch (JSONException e) {
				// This is only logged, so the message below is still queued with whatever params
				// were added before the failure.
				Logger.error("SecurityApp", "JSONException: " + e.getMessage(), e);
			}

			// Queue the command poll
			MobilePortalMessages.enqueueMessage(appContext, 10, jsonMessage);
			
			// Store polling time
			PrefsStore.setLongPref(appContext, "PREF_LAST_COMMAND_POLL", (new Date()).getTime());
        }
    }
}
