/*
 * Client side of a mobile portal API. It holds the portal host, the scheme and the enabled flag,
 * and builds JSON request bodies whose fields sit under a "params" object. It either posts them
 * directly or hands them to MobilePortalMessages to queue under a numeric message type.
 * createAccount is the synchronous round trip: buildCreateAccountParams, buildApiUrl,
 * postToPortal, parsePortalResponseObject and checkResultCode run in that order, and failures
 * surface as PortalException subclasses. Each queued request carries the same email, password hash
 * and device id read from LicenseManager.
 */
package com.obdator.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.obdator.security.complete.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordManager {
	/**
	 * Cached host, loaded lazily from PREF_MOBILE_PORTAL_HOST on first read and replaced by
	 * setMobilePortalHost; null means not yet loaded.
	 */
	private static String mobilePortalHost = null;
	/**
	 * Starts enabled and is read and written only inside lock.
	 */
	private static boolean portalEnabled = true;
	/**
	 * Chooses the scheme in buildApiUrl. It defaults to HTTPS and is not persisted, so it is true
	 * again each time the class loads.
	 */
	private static boolean useHttps = true;
	//Locks access to portalEnabled and setPortalEnabled()
	private static Object lock = new Object();

	/**
	 * Preferences are read only on the first call; later calls return the cached value even if the
	 * preference changes elsewhere.
	 */
	public static String getMobilePortalHost(Context context) {
		if (mobilePortalHost == null) {
			mobilePortalHost = PrefsStore.getStringPref(context, "PREF_MOBILE_PORTAL_HOST", "mobile.portal.example");
		}

		return mobilePortalHost;
	}

	public static void setMobilePortalHost(Context context, String host) {
		// The cache gets the trimmed host while the preference keeps the text as given;
		// buildApiUrl trims again, so both forms produce the same URL.
		mobilePortalHost = host.trim();
		PrefsStore.setStringPref(context, "PREF_MOBILE_PORTAL_HOST", host);
		Logger.info("SecurityApp", "Mobile Portal set to: " + host);
	}

	public static boolean isHttps() {
		return useHttps;
	}

	public static void setHttps(boolean isHttps) {
		useHttps = isHttps;
	}
	
	/**
	 * True when setup was recorded in preferences, or whenever the portal build option is off.
	 */
	public static boolean isPortalSetupComplete(Context context) {
		return PrefsStore.getBooleanPrefOrDefault(context, "PREF_MOBILE_PORTAL_SETUP_COMPLETE")
		|| !BuildOptions.getBoolean(context, "useWebrootPortal");
	}
	/**
	 * Tells if the portal is enabled.
	 *
	 * @return boolean true if portal is enabled, false otherwise
	 */
	public static boolean isPortalEnabled() {
		// Locked so a reader sees the flag as last stored by setPortalEnabled.
		synchronized (lock) {
			return portalEnabled;
		}
	}

	/**
	 * Enable or disable the portal.
	 * 
	 * @param context the context, may be null
	 * @param enabled true to enable the portal, false to disable it
	 */
	public static synchronized void setPortalEnabled(Context context, boolean enabled) {		
		// Disabling with a context takes effect only when an account exists on the device, and
		// then refreshes notifications and sets queue processing on. Turning a disabled portal on
		// refreshes notifications and flushes queued messages. Any other call only stores the
		// flag, including disabling with a null context and enabling an already enabled portal.
		synchronized (lock)
		{
			if (context != null && !enabled) {
				// Disabling only takes effect when an account is set up on this device
				if (LicenseManager.hasAccount(context)) {
					portalEnabled = enabled;
					NotificationHelper.refreshNotifications(context);
					MobilePortalMessages.setProcessingEnabled(true);
				}
			} else if (!portalEnabled && enabled) {
				portalEnabled = enabled;
				NotificationHelper.refreshNotifications(context);
				// The flush happens only on the off-to-on transition, so repeated enable calls do
				// not flush again.
				MobilePortalMessages.flushQueue(context);
			} else {
				portalEnabled = enabled;
			}
		}
	}

	public static String buildApiUrl(Context context, String relativePath) {
		// The URL is the scheme, the trimmed host, /api/ and relativePath joined, so
		// create-account maps to the create-account endpoint under /api/.
		return (useHttps ?
				String.format("https://%s/api/%s", getMobilePortalHost(context).trim(), relativePath)
				: String.format("http://%s/api/%s", getMobilePortalHost(context).trim(), relativePath)
		);
	}

	/**
	 * Returns null instead of throwing when a JSON put fails; createAccount turns that null into a
	 * PortalRequestException.
	 */
	public static JSONObject buildCreateAccountParams(Context context, String email, String password) {    	
		final String INSTALLED_PRODUCT_CODE = "30000000";

		JSONObject jsonMessage = new JSONObject();
		JSONObject jsonParam = new JSONObject();

		try {
			// With an email, the hash is computed from email and password, and no passwordHash key
			// is written when password is null. With no email, both the email and the stored hash
			// come from LicenseManager.
			if (email != null) {
				if (password != null) {
					jsonParam.put("passwordHash", LicenseManager.computePassId(email, password));
				}
			} else {
				email = LicenseManager.getSecondaryName(context);
				jsonParam.put("passwordHash", LicenseManager.getStoredPassword(context));	
			}
			jsonParam.put("email", email);
			jsonParam.put("uniqueDeviceId", LicenseManager.getAccountName(context));
			jsonParam.put("keyCode", LicenseManager.getLicenseKey(context));
			jsonParam.put("phoneNumber", AccountProvider.getPhoneNumber(context));
			jsonParam.put("installedProductCode", INSTALLED_PRODUCT_CODE);
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Falls back to an empty string when the telephony service is unavailable.
			jsonParam.put("deviceBurnedInAddress", telephonyManager != null ? telephonyManager.getDeviceId() : "");
			jsonParam.put("deviceMake", Build.MANUFACTURER);
			jsonParam.put("deviceModel", Build.MODEL); 

			// Package version

			int versionNumber = 0;
			try {
				// versionCode stays 0 when the package lookup fails.
				versionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error("SecurityApp", "Could not retrieve package code", e);
			}
			jsonParam.put("versionCode", versionNumber);

			String[] version = {"0", "0", "0", "0"};
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error("SecurityApp", "Could not retrieve package version", e);
			} 

			jsonParam.put("majorVersion", Integer.parseInt(version[0]));
			jsonParam.put("minorVersion", Integer.parseInt(version[1]));
			jsonParam.put("releaseVersion", Integer.parseInt(version[2]));
			jsonParam.put("buildVersion", Integer.parseInt(version[3]));
			
			// Platform

			String[] platformVersion = Build.VERSION.RELEASE.split("\\.");

			// The OS fields are sent as strings, unlike the integer app version fields. A release
			// of 4.4.2 gives osMajorVersion 4 and osMinorVersion 4, and a release of 5 gives an
			// empty osMinorVersion.
			jsonParam.put("osPlatform", Build.VERSION.SDK_INT);

			if (platformVersion.length > 0)
				jsonParam.put("osMajorVersion", platformVersion[0]);
			else
				jsonParam.put("osMajorVersion", "unknown");

			if (platformVersion.length > 1)
				jsonParam.put("osMinorVersion", platformVersion[1]);
			else
				jsonParam.put("osMinorVersion", "");

			// Language/Locale

			jsonParam.put("lang", Locale.getDefault().getLanguage());
			// Sends the three-letter country code of the default locale, next to its language code
			// above.
			jsonParam.put("loc", Locale.getDefault().getISO3Country());

			// The same persisted value is sent on every request; see getOrCreateDeviceData.
			jsonParam.put("deviceData", getOrCreateDeviceData(context));
			
			// Build the create account message

			jsonMessage.put("params", jsonParam);
		} catch (JSONException e) {
			Logger.error("SecurityApp", "generateCreateAccountParams - JSONException: " + e.getMessage(), e);
			return null;
		}

		return jsonMessage;
	}

	/**
	 * Generates the value once, as K followed by a random long that may be negative, and stores it
	 * in PREF_DEVICE_DATA so later calls reuse it. A stored empty string counts as absent.
	 */
	private static String getOrCreateDeviceData(Context context) {
		String deviceData = PrefsStore.getStringPref(context, "PREF_DEVICE_DATA", "");
		
		if (TextUtils.isEmpty(deviceData)) {
			deviceData = "K" + new Random(System.currentTimeMillis()).nextLong();
			PrefsStore.setStringPref(context, "PREF_DEVICE_DATA", deviceData);
		}
		
		return deviceData;
	}
	
	/**
	 * Unlike the queued senders below, this posts on the caller's thread, so it can block up to
	 * the HTTP timeouts set in postToPortal.
	 */
	public static void createAccount(Context context, String email, String password) throws PortalResultException, PortalRequestException, PortalConnectionException {
		JSONObject jsonMessage = buildCreateAccountParams(context, email, password);
		
		if (jsonMessage == null) {
			throw new PortalRequestException("createAccount: unable to generate JSON parameters");
		}
		
		// An empty or unparseable reply becomes null here, which checkResultCode reports as a
		// PortalRequestException.
		JSONObject jsonResponse = parsePortalResponseObject(postToPortal(buildApiUrl(context, "create-account"), jsonMessage.toString()));
		int errorCode = checkResultCode(context, jsonResponse);
		
		if (errorCode == 0) {
			// Account creation successful
			try {
				// On success the account is synced first and settings are reported after. A
				// failure in either becomes a PortalRequestException even though the portal
				// returned success.
				LicenseManager.syncAccount(context);
				
				SettingsReporter.reportAllSettings(context);
			} catch (Exception e) {
				Logger.error("SecurityApp", "createAccount - Exception: " + e.getMessage(), e);
				throw new PortalRequestException("createAccount: " + e.getLocalizedMessage());
			}
		} else if (errorCode != 0) {
			try {
				// On a non-zero code the local account is refreshed before PortalResultException
				// reports the code, so a refresh failure surfaces as PortalRequestException
				// instead.
				LicenseManager.refreshAccount(context);
			} catch (JSONException e) {
				Logger.error("SecurityApp", "createAccount - JSONException updating user credentials: " + e.getMessage(), e);
				throw new PortalRequestException("createAccount: " + e.getLocalizedMessage());
			}
			Logger.error("SecurityApp", "createAccount - Error Code: " + errorCode);
			throw new PortalResultException("createAccount Error: " + errorCode);
		}
	}

	/**
	 * Queues the acknowledgement under message type 8. The only exception thrown here comes from
	 * building the JSON.
	 */
	public static void acknowledgeCommand(Context context, String commandID) throws PortalRequestException {
		JSONObject jsonMessage = new JSONObject();
		JSONObject jsonParam = new JSONObject();

		try {
			jsonParam.put("email", LicenseManager.getSecondaryName(context));
			jsonParam.put("passwordHash", LicenseManager.getStoredPassword(context));
			jsonParam.put("uniqueDeviceId", LicenseManager.getAccountName(context));
			jsonParam.put("commandId", commandID);

			jsonMessage.put("params", jsonParam);
		} catch (JSONException e) {
			Logger.error("SecurityApp", "acknowledgeCommand - JSONException: " + e.getMessage(), e);
			throw new PortalRequestException("acknowledgeCommand: " + e.getLocalizedMessage());
		}

		MobilePortalMessages.enqueueMessage(context, 8, jsonMessage);
	}

	/**
	 * Same credentials as acknowledgeCommand, plus position, accuracy and the caller's
	 * responseType; queued as type 9.
	 */
	public static void sendLocateResponse(Context context, String commandID, double latitude, double longitude, float accuracy, int responseType) throws PortalRequestException {
		JSONObject jsonMessage = new JSONObject();
		JSONObject jsonParam = new JSONObject();

		try {
			jsonParam.put("email", LicenseManager.getSecondaryName(context));
			jsonParam.put("passwordHash", LicenseManager.getStoredPassword(context));
			jsonParam.put("uniqueDeviceId", LicenseManager.getAccountName(context));

			jsonParam.put("commandId", commandID);
			jsonParam.put("longitude", longitude);
			jsonParam.put("latitude", latitude);
			jsonParam.put("accuracy", accuracy);
			jsonParam.put("responseType", responseType);

			jsonMessage.put("params", jsonParam);
		} catch (JSONException e) {
			Logger.error("SecurityApp", "locateResponse - JSONException: " + e.getMessage(), e);
			throw new PortalRequestException("locateResponse: " + e.getLocalizedMessage());
		}

		MobilePortalMessages.enqueueMessage(context, 9, jsonMessage);
	}

	/**
	 * Returns without doing anything when the portal build option is off.
	 */
	public static void sendDeviceCheckin(Context context) throws PortalRequestException {
		if (BuildOptions.getBoolean(context, "useWebrootPortal")) {
			String email = LicenseManager.getSecondaryName(context);
			String password = LicenseManager.getStoredPassword(context);

			// Queueing check-in type 11 requires a non-empty email and stored hash; otherwise the
			// method logs and returns.
			if (email != null && !email.equals("") && !password.equals("")) {

				JSONObject jsonMessage = new JSONObject();
				JSONObject jsonParam = new JSONObject();

				try {
					jsonParam.put("email", email);
					jsonParam.put("passwordHash", password);

					jsonParam.put("phoneNumber", AccountProvider.getPhoneNumber(context));
					jsonParam.put("uniqueDeviceId", LicenseManager.getAccountName(context));
					jsonParam.put("installedProductCode", "30000000");
					
                    String[] version = {"0", "0", "0", "0"};
                    try {
                            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
                    } catch (PackageManager.NameNotFoundException e) {
                            Logger.error("SecurityApp", "Could not retrieve package version", e);
                    } 

					jsonParam.put("majorVersion", Integer.parseInt(version[0]));
					jsonParam.put("minorVersion", Integer.parseInt(version[1]));
					jsonParam.put("releaseVersion", Integer.parseInt(version[2]));
					jsonParam.put("buildVersion", Integer.parseInt(version[3]));
					
                    String[] platformVersion = Build.VERSION.RELEASE.split("\\.");
                    
                    jsonParam.put("osPlatform", Build.VERSION.SDK_INT);

                    if (platformVersion.length > 0)
                            jsonParam.put("osMajorVersion", platformVersion[0]);
                    else
                            jsonParam.put("osMajorVersion", "unknown");

                    if (platformVersion.length > 1)
                            jsonParam.put("osMinorVersion", platformVersion[1]);
                    else
                            jsonParam.put("osMinorVersion", "");

					jsonParam.put("deviceData", getOrCreateDeviceData(context));
					
					jsonMessage.put("params", jsonParam);

				} catch (JSONException e) {
					Logger.error("SecurityApp", "JSONException: " + e.getMessage(), e);
					throw new PortalRequestException("deviceCheckin: " + e.getLocalizedMessage());
				}

				MobilePortalMessages.enqueueMessage(context, 11, jsonMessage);	
			} else {
				Logger.debug("SecurityApp", "Not ready for device checkin");
			}
		}
	}

	/**
	 * Queues the current license key under type 4, along with the credentials.
	 */
	public static void updateKeycode(Context context) throws PortalRequestException {
		JSONObject jsonMessage = new JSONObject();
		JSONObject jsonParam = new JSONObject();

		try {
			jsonParam.put("email", LicenseManager.getSecondaryName(context));
			jsonParam.put("passwordHash", LicenseManager.getStoredPassword(context));

			jsonParam.put("uniqueDeviceId", LicenseManager.getAccountName(context));
			jsonParam.put("installedProductCode", "30000000");
			jsonParam.put("keyCode", LicenseManager.getLicenseKey(context));
			
			jsonMessage.put("params", jsonParam);
		} catch (JSONException e) {
			Logger.error("SecurityApp", "updateKeycode - JSONException: " + e.getMessage(), e);
			throw new PortalRequestException("updateKeycode: " + e.getLocalizedMessage());
		}

		MobilePortalMessages.enqueueMessage(context, 4, jsonMessage);
	}

	/**
	 * Queues type 5 carrying only the credentials.
	 */
	public static void removeAllAlerts(Context context) throws PortalRequestException {
		JSONObject jsonMessage = new JSONObject();
		JSONObject jsonParam = new JSONObject();

		try {
			jsonParam.put("email", LicenseManager.getSecondaryName(context));
			jsonParam.put("passwordHash", LicenseManager.getStoredPassword(context));
			jsonParam.put("uniqueDeviceId", LicenseManager.getAccountName(context));

			jsonMessage.put("params", jsonParam);
		} catch (JSONException e) {
			Logger.error("SecurityApp", "removeAllAlert - JSONException: " + e.getMessage(), e);
			throw new PortalRequestException("removeAllAlert: " + e.getLocalizedMessage());
		}

		MobilePortalMessages.enqueueMessage(context, 5, jsonMessage);
	}

	/**
	 * Reads resultCode from the response and parses it as an integer. Any failure, including a
	 * null jsonObject from parsePortalResponseObject or a non-numeric value, becomes
	 * PortalRequestException.
	 */
	public static int checkResultCode(Context context, JSONObject jsonObject) throws PortalRequestException {
		int resultCode;
		try {
			resultCode = Integer.parseInt(jsonObject.getString("resultCode"));
		} catch (Exception e) {
			Logger.error("SecurityApp", "getResultCode: " + e.getMessage());
			throw new PortalRequestException("getResultCode: " + e.getLocalizedMessage());
		}

		// Non-zero replies are logged in full before the named code is logged.
		if (resultCode != 0) {
			Logger.warn("SecurityApp", "getResultCode: " + jsonObject);
		}

		// Codes 0 to 11 get a named log line. Any other code is returned unchanged with only the
		// full-object warning above.
		switch (resultCode) {
		case 0:
			Logger.debug("SecurityApp", "getResultCode: ERROR_SUCCESS");
			break;
		case 1:
			Logger.warn("SecurityApp", "getResultCode: ERROR_FAILURE");
			break;
		case 2:
			Logger.warn("SecurityApp", "getResultCode: ERROR_INVALID_LOGON");
			break;
		case 3:
			Logger.warn("SecurityApp", "getResultCode: ERROR_INVALID_DEVICE");
			break;
		case 4:
			Logger.warn("SecurityApp", "getResultCode: ERROR_INVALID_INSTALLED_PRODUCT");
			break;
		case 5:
			Logger.warn("SecurityApp", "getResultCode: ERROR_INVALID_INPUT_PARAMS");
			break;
		case 6:
			Logger.warn("SecurityApp", "getResultCode: ERROR_INVALID_JSON");
			break;
		case 7:
			Logger.warn("SecurityApp", "getResultCode: ERROR_API_NOT_SUPPORTED");
			break;
		case 8:
			Logger.warn("SecurityApp", "getResultCode: ERROR_EXCEPTIONS");
			break;
		case 9:
			Logger.warn("SecurityApp", "getResultCode: ERROR_UNKNOWN_SMS_COMMAND_ID");
			break;
		case 10:
			Logger.warn("SecurityApp", "getResultCode: ERROR_INCORRECT_SMS_COMMAND_ID");
			break;
		case 11:
			Logger.warn("SecurityApp", "getResultCode: ERROR_INVALID_SMS_COMMAND_SPECIFIER");
			break;
		}

		return resultCode;
	}

	/**
	 * Returns null and never throws when the text is not a JSON object, so callers must handle
	 * null.
	 */
	public static JSONObject parsePortalResponseObject(String jsonString) {
		JSONObject jsonResponse = null;
		
		try {
			jsonResponse = new JSONObject(jsonString);
		} catch (JSONException e) {
			Logger.error("SecurityApp", "processPortalResponseObj - payload = " + jsonString);
			Logger.error("SecurityApp", "processPortalResponseObj - JSONException " + e.getMessage(), e);
		}

		return jsonResponse;
	}

	/**
	 * Array counterpart of parsePortalResponseObject, with the same null-on-failure contract.
	 */
	public static JSONArray parsePortalResponseArray(String jsonString) {
		JSONArray jsonResponse = null;
		
		try {
			jsonResponse = new JSONArray(jsonString);
		} catch (JSONException e) {
			Logger.error("SecurityApp", "processPortalResponseArray - payload = " + jsonString);
			Logger.error("SecurityApp", "processPortalResponseArray - JSONException " + e.getMessage(), e);
		}

		return jsonResponse;
	}

	/**
	 * Posts jsonString as a UTF-8 JSON body and returns the reply body as text. Returns an empty
	 * string when the reply has no entity.
	 */
	public static String postToPortal(String urlString, String jsonString) throws PortalConnectionException {
		Logger.debug("SecurityApp", "postToPortal - " + urlString);

		String result = "";

		// Each call creates a new client with 30-second connect and read timeouts.
		HttpParams httpParamTimeout = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParamTimeout, 30000);
		HttpConnectionParams.setSoTimeout(httpParamTimeout, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParamTimeout);
		HttpPost httpPost = new HttpPost(urlString);

		try {
			httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));
			httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
			httpPost.setHeader("Accept-Language", Locale.getDefault().toString().substring(0, 2));
			// Asks the server to close the connection after the reply; the client is not reused
			// after this call.
			httpPost.setHeader("Connection", "close");
		} catch (UnsupportedEncodingException e) {
			Logger.error("SecurityApp", "postToPortal - UnsupportedEncodingException: " + e.getMessage(), e);
			// The empty string returned here is turned into null by parsePortalResponseObject.
			return result;
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				result = streamToString(instream);
				instream.close();
				entity.consumeContent();
			}
		} catch (ClientProtocolException e) {
			Logger.error("SecurityApp", "postToPortal - ClientProtocolException: " + e.getMessage(), e);
			// sneakyThrow never returns; the outer throw only lets the compiler see that the
			// branch ends.
			throw sneakyThrow(new PortalConnectionException("postToPortal: " + e.getLocalizedMessage()));
		} catch (IOException e) {
			Logger.error("SecurityApp", "postToPortal - IOException: " + e.getMessage(), e);
			throw sneakyThrow(new PortalConnectionException("postToPortal: " + e.getLocalizedMessage()));
		} catch (Exception e) {
			Logger.error("SecurityApp", "postToPortal - Exception: " + e.getMessage(), e);
			throw sneakyThrow(new PortalConnectionException("postToPortal: " + e.getLocalizedMessage()));
		}

		return result;
	}

	/**
	 * Reads line by line and appends a newline after each line, so any non-empty result ends in a
	 * newline and CRLF endings become LF. The stream is closed in every case.
	 */
	public static String streamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Logger.error("SecurityApp", "convertStreamToString - IOException: " + e.getMessage(), e);
			// The IOException escapes unchecked through sneakyThrow, because this method declares
			// no exceptions.
			throw sneakyThrow(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Logger.error("SecurityApp", "convertStreamToString - IOException: " + e.getMessage(), e);
			}
		}
		return sb.toString();
	}

	public static String formatUtc(Date d) {
		// A formatter is created per call so calls never share a SimpleDateFormat, which is not
		// thread-safe. Output is yyyy-MM-dd HH:mm:ss in UTC, whatever the device time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(d);
	}

	/**
	 * Uses the same format as formatUtc, applied to the current time.
	 */
	public static String formatUtcNow() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}
	
	public static String getHelpUrl(Context context) {
		// The help_base_url string resource is a format pattern that receives the portal host.
		return String.format(context.getString(R.string.help_base_url), PasswordManager.getMobilePortalHost(context));
	}
	
	/**
	 * Starts a new thread on every call and does not wait for it, so the poll never blocks the
	 * caller.
	 */
	public static void startCommandPoll(Context context) {
		Runnable pollTask = new CommandPollTask(context);
		Thread thread = new Thread(pollTask);
		
		thread.start();
	}
	
	/**
	 * Decodes the Base64 text in PREF_COMMAND_DATA and returns everything from just after the
	 * first pin= to the end of the string. Decoded text cmd=lock pin=1234 returns 1234. Returns an
	 * empty string when nothing is stored or there is no marker.
	 */
	public static String getCommandPin(Context context) {
		// Pull stored command data (Base64 encoded)
		String commandBase64 = PrefsStore.getStringPref(context, "PREF_COMMAND_DATA", "");
		String commandString = "";
		
		if (!TextUtils.isEmpty(commandBase64)) {
			// The decoded bytes are read with the platform default charset.
			commandString = new String(Base64.decode(commandBase64, Base64.DEFAULT));
		}
		
		int pinStartIndex = -1;
		
		if (!TextUtils.isEmpty(commandString)) {
			pinStartIndex = commandString.indexOf("pin=");
		}
		
		String commandPin = "";
		
		if (pinStartIndex >= 0) {
			// Adds 4 to skip the characters of pin= itself.
			commandPin = commandString.substring(pinStartIndex + 4);
		}
		
		return commandPin;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites and the cast is erased at run time, so a
		// checked exception is rethrown without being declared.
		throw (T) thrown;
	}
}
