/*
 * Builds activity events for the account portal. Each public log method turns its category into a
 * reportable value and packs its details into a JSON array of extra parameters. It then passes
 * that array, with a numeric activity type, to sendActivity or sendActivityAt. Those wrap the
 * array with the stored account credentials, device id, a UTC timestamp and the type id, and
 * enqueue the result as message type 1 through MobilePortalMessages. Nothing is queued unless both
 * the stored email and the password hash are present and non-empty. Both ignore paths also record
 * the event through Flurry after reporting.
 */
package com.obdator.security;

import android.content.Context;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.QuarantineRecord;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReporter {
	
	/**
	 * Reports an installed-app detection as activity type 2. The first parameter reads "appName
	 * (path)", for example "Foo (com.foo)", and the second is the category.
	 */
	public static void logThreatDetected(Context ctx, String appName, String path, DefinitionCategoryEnum category) {
		// The ad-SDK variant is reported as plain PUA, so the portal never receives that category
		// value; every categorized method here does the same.
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;
		JSONArray params = new JSONArray();
		params.put(String.format("%s (%s)", appName, path));
		// The category goes out 1-based, so ordinal 0 is sent as 1.
		params.put(category.ordinal() + 1);
		sendActivity(ctx, 2, params);
	}

	/**
	 * Uses the same type 2 as app detections, but the first parameter is only the file path, with
	 * no name wrapper.
	 */
	public static void logFileThreatDetected(Context ctx, String filePath, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;
		JSONArray array = new JSONArray();
		array.put(filePath);
		array.put(category.ordinal() + 1);
		sendActivity(ctx, 2, array); //threat found
	}
	
	/**
	 * Scan summaries are type 1 and, unlike the other events, are stamped with the supplied scan
	 * date rather than the current time. The counts are sent as strings, so a null Integer throws
	 * here before anything is queued.
	 */
	public static void logScanCounts(Context ctx, Date scanDate, Integer appsScanned, Integer threatsFound, Integer filesCleaned) {
		JSONArray array = new JSONArray();
		array.put(appsScanned.toString());
		array.put(threatsFound.toString());
		array.put(filesCleaned.toString());
		sendActivityAt(ctx, 1, array, scanDate); //scan complete
	}
	
	/**
	 * App removals use type 3, while file removals below use type 4.
	 */
	public static void logThreatRemoved(Context ctx, String appName, String path, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;
		JSONArray params = new JSONArray();
		params.put(String.format("%s (%s)", appName, path));
		params.put(category.ordinal() + 1);
		sendActivity(ctx, 3, params); //threat removed
	}
	
	public static void logFileThreatRemoved(Context ctx, String filePath, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;
		JSONArray array = new JSONArray();
		array.put(filePath);
		array.put(category.ordinal() + 1);
		sendActivity(ctx, 4, array); //threat removed
	}

	public static void logThreatQuarantined(Context ctx, String appName, String path, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;
		JSONArray params = new JSONArray();
		params.put(String.format("%s (%s)", appName, path));
		params.put(category.ordinal() + 1);
		sendActivity(ctx, 5, params); //threat quarantined
	}
	
	/**
	 * Dispatches on the record type: File records are reported by original path and InstalledApp
	 * records by display name and package name, both as type 7. A type that matches neither case
	 * reports nothing to the portal but still reaches Flurry.
	 */
	public static void logIgnoredThreat(Context ctx, QuarantineRecord record, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;

		switch (record.getType()) {
		case File:
			logFileThreatIgnored(ctx, record.getOriginalPath(), category);
			break;
			
		case InstalledApp:
			logAppThreatIgnored(ctx, record.getPackageDisplayName(), record.getPackageName(), category);
			break;
		}
		Flurry.addThreatIgnored(record);
	}
	
	/**
	 * The casts rely on getMalwareFoundType matching the concrete class. For apps, the bracketed
	 * part of the "name (path)" text is inst.toJSON2() rather than a path.
	 */
	public static void logIgnoredMalwareItem(Context ctx, MalwareFoundItem item, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;

		switch (item.getMalwareFoundType()) {
		case InstalledApp: {
			InstalledAppItem inst = (InstalledAppItem)item;
			logAppThreatIgnored(ctx, inst.getDisplayName(), inst.toJSON2(), category);
			break;
		}
		case File: {
			MalwareFoundItemFile f = (MalwareFoundItemFile)item;
			logFileThreatIgnored(ctx, f.getFilePath(), category);
			break;
		}
		}
		Flurry.addThreatIgnored(item);
	}
	
	/**
	 * Shared by both ignore paths; the app form sends type 7 with "name (path)" text.
	 */
	private static void logAppThreatIgnored(Context ctx, String appName, String path, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;
		JSONArray params = new JSONArray();
		params.put(String.format("%s (%s)", appName, path));
		params.put(category.ordinal() + 1);
		sendActivity(ctx, 7, params); //threat ignored
	}

	private static void logFileThreatIgnored(Context ctx, String filePath, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK)
			category = DefinitionCategoryEnum.PUA;
		JSONArray array = new JSONArray();
		array.put(filePath);
		array.put(category.ordinal() + 1);
		sendActivity(ctx, 7, array); //threat ignored
	}
	
	/**
	 * Types 17 to 20 here, and types 13 and 14 below, each send the caller's single string
	 * unchanged.
	 */
	public static void logTrialState(Context ctx, String state) {
		JSONArray params = new JSONArray();
		params.put(state);
		sendActivity(ctx, 17, params);
	}
	
	public static void logShieldState(Context ctx, String shields_enabled_string) {
		JSONArray params = new JSONArray();
		params.put(shields_enabled_string);
		sendActivity(ctx, 18, params);
	}

	public static void logScanState(Context ctx, String scan_enabled_string) {
		JSONArray params = new JSONArray();
		params.put(scan_enabled_string);
		sendActivity(ctx, 19, params);
	}

	public static void logUpdateState(Context ctx, String update_enabled_string) {
		JSONArray params = new JSONArray();
		params.put(update_enabled_string);
		sendActivity(ctx, 20, params);
	}

	/**
	 * Type 12 sends an empty parameter array, so no state value goes with it.
	 */
	public static void logUnknownSourcesState(Context ctx) {
		JSONArray params = new JSONArray();
		sendActivity(ctx, 12, params);
	}

	public static void logUsbDebuggingState(Context ctx, String state) {
		JSONArray params = new JSONArray();
		params.put(state);
		sendActivity(ctx, 13, params);
	}

	public static void logUninstallPasswordState(Context ctx, String state) {
		JSONArray params = new JSONArray();
		params.put(state);
		sendActivity(ctx, 14, params);
	}
	
	/**
	 * Type 15 carries the state string followed by an object {"DetectedNotBlocked": detected}. The
	 * key is a literal, so the catch is not expected to run.
	 */
	public static void logSubscriptionState(Context ctx, String state, boolean detected) {
		JSONArray params = new JSONArray();
		params.put(state);
		JSONObject additional = new JSONObject();
		try {
			additional.put("DetectedNotBlocked", detected);
		} catch (JSONException e) {
		} 
		params.put(additional);
		sendActivity(ctx, 15, params);
	}
	
	/**
	 * Type 16. Null inputs become "unknown", so (null, "X") is sent as "unknown (X)".
	 */
	public static void logNamedThreat(Context ctx, String categoryName, String name, DefinitionCategoryEnum category) {
		if (category == DefinitionCategoryEnum.PUAAdSDK) {
			category = DefinitionCategoryEnum.PUA;
		}
		JSONArray params = new JSONArray();
		// Either value may be null.
		if (categoryName == null)
			categoryName = "unknown";
		if (name == null)
			name = "unknown";
		params.put(String.format("%s (%s)", categoryName, name));
		params.put(category.ordinal() + 1);
		sendActivity(ctx, 16, params);
	}

	/**
	 * Also type 16, but the caller supplies the whole text instead of having it assembled here.
	 */
	public static void logThreat(Context ctx, String activity, DefinitionCategoryEnum category) {		
		if (category == DefinitionCategoryEnum.PUAAdSDK) {
			category = DefinitionCategoryEnum.PUA;
		}
		JSONArray params = new JSONArray();
		params.put(activity);
		params.put(category.ordinal() + 1);
		sendActivity(ctx, 16, params);
	}
	
	/**
	 * Every event except the scan summary goes through here and is stamped with the current time.
	 */
	private static void sendActivity(Context ctx, int activityType, JSONArray activityParams) {
		sendActivityAt(ctx, activityType, activityParams, new Date());
	}
	
	private static void sendActivityAt(Context ctx, int activityType, JSONArray activityParams, Date activityDate) {
		JSONObject root = new JSONObject();
		JSONObject params = new JSONObject();
		
		String email = LicenseManager.getSecondaryName(ctx);
		String passwordHash = LicenseManager.getStoredPassword(ctx);
		// Returns before building anything when the account email or password hash is missing or
		// empty.
		if (email == null || passwordHash == null
				|| email.equalsIgnoreCase("") || passwordHash.equalsIgnoreCase("")) {
			Logger.debug("Skipped activity update, account not configured.");
			return;
		}
		
		try {
			params.put("email", email);
			params.put("passwordHash", passwordHash);
			params.put("uniqueDeviceId", LicenseManager.getAccountName(ctx));
			params.put("installedProductCode", "30000000");
			params.put("activityDate", PasswordManager.formatUtc(activityDate));
			params.put("activityTypeId", activityType);
			// If the caller's array serializes to exactly a one-element array holding the string
			// "activity_ldp_param_portal", the PREF_COMMAND_DATA preference is appended as a
			// second element. The comparison is on the serialized text, so an array with any extra
			// element does not match.
			String portal = "[\"activity_ldp_param_portal\"]";
			if (activityParams.toString().equals(portal)) {
				activityParams.put(PrefsStore.getStringPrefOrDefault(ctx, "PREF_COMMAND_DATA"));
			}
			params.put("activityAdditionalParameters", activityParams);
			root.put("params", params);
		} catch (JSONException e) {
			Logger.error("addActivity - JSONException: ", e);
		}
		
		// The event is queued, not sent directly; portal message type 1 adds an activity.
		MobilePortalMessages.enqueueMessage(ctx, 1, root); //add activity	
	}
}
