/*
 * Re-sends the stored account credentials, keycode and encryption key to the license portal as a
 * JSON POST, and retries while the portal answers with certain error codes. The entry point is
 * update, which runs only when test mode is on or the store's pending flag is set. retryUpdate
 * then loops over createAccount. createAccount builds the body with buildCreateRequest, posts it
 * through execute2, reads the reply with readStream and judges it with parseResponse. Outcomes
 * come back as exceptions, and retryUpdate turns them into a credentials rewrite, a pending flag
 * for a later attempt, or a logged give-up.
 */
package com.obdator.engine.common.strada;

import android.content.Context;

import com.obdator.engine.common.LmExceptions.WRLicenseManagerLoginFailed;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerNetworkError;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerUnexpectedError;
import com.obdator.engine.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds nothing but constants, so update builds a fresh instance for each run.
 */
final class UberAccountUpdater {
	private final String UBER_URL_STR = "https://license-portal.example/mobile.ashx";
	/**
	 * Both timeouts are in milliseconds and apply to every client execute2 builds, so one attempt
	 * can wait up to 30 s to connect and 30 s between reads.
	 */
	private final int CONNECT_TIMEOUT_MILLIS = 30000;
	private final int SO_TIMEOUT_MILLIS = 30000;
	
    /**
     * Copies the stream byte by byte until read returns -1 and returns the whole body; on an
     * IOException it logs and returns null rather than throwing. createAccount calls
     * consumeContent on the entity afterwards.
     */
    private byte[] readStream(InputStream is) {
		ByteArrayOutputStream bytestream = null;
		try {
			bytestream = new ByteArrayOutputStream();  
			int ch;
			while ((ch = is.read()) > -1) {
				bytestream.write(ch);
			}
			bytestream.flush();
			byte[] retval = bytestream.toByteArray();
			bytestream.close();
			return retval;
		} catch (IOException e) {
			Logger.logVerbose("IOException performing server call", e);
		}
		return null;
	}
	
	/**
	 * Builds a new DefaultHttpClient for each request with the class timeouts, so attempts share
	 * no connections; failures and timeouts reach the caller as IOException.
	 */
	private HttpResponse execute2(HttpUriRequest req) throws IOException {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MILLIS);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT_MILLIS);
			HttpClient httpclient = new DefaultHttpClient(params);
			return httpclient.execute(req);
	}
	
	/**
	 * Produces {transname, version, params:{email, passwordHash, languagecode}}. createAccount
	 * adds more fields to the object under params, so that key name must stay in step with it. A
	 * JSONException is only logged, and the partly filled object is still returned.
	 */
	private JSONObject buildCreateRequest(String transname, String userName, String passwordHash) {
		
		final String UBER_API_VERSION = "1.0";
		
		JSONObject jsonOb=new JSONObject();
		
		try {
			jsonOb.put("transname",transname);
			jsonOb.put("version",UBER_API_VERSION);
			
			JSONObject jsonOb2=new JSONObject(); // PARAMS
			
			jsonOb2.put("email",userName);
			jsonOb2.put("passwordHash",passwordHash);
			
			// Locale.toString gives forms such as en_US, so the first two characters yield en.
			String languageCode = Locale.getDefault().toString();					
			jsonOb2.put("languagecode",languageCode.substring(0, 2)); // 2 chars - the part before the region
			
			jsonOb.put("params",jsonOb2);
			
		} catch (JSONException e) {
			Logger.logVerbose("Error creating uber post object", e);
		}
		
		return jsonOb;
		
	}
	
	/**
	 * Makes a single attempt and returns true only when parseResponse accepts the reply. Every
	 * failure leaves as one of the three declared exceptions, and their messages carry the portal
	 * codes that retryUpdate inspects.
	 */
	private boolean createAccount(Context context, String appVersionString, LicenseStore licenseStore) throws WRLicenseManagerUnexpectedError, WRLicenseManagerLoginFailed, WRLicenseManagerNetworkError {
		
		JSONObject jsonOb = null;
		StringEntity se = null;
		
		String username = licenseStore.getAccountUserName();
		String passwordhash = licenseStore.getAccountPasswordHash();
		String encKey = licenseStore.getAccountEncKey();
		
		jsonOb = buildCreateRequest("createuberuser",username,passwordhash);
					        		
		try {
			jsonOb.getJSONObject("params").put("keycode",licenseStore.getKeycode());
			// The uniqueDeviceId field is filled from appVersionString as the caller passed it.
			jsonOb.getJSONObject("params").put("uniqueDeviceId",appVersionString);
			jsonOb.getJSONObject("params").put("encKey",encKey);

			// The body is serialized only after all params are added; a later put would not reach
			// the request.
			se = new StringEntity(jsonOb.toString());
		} catch (JSONException e) {
			Logger.logVerbose("Exception constructing JSON Object for uber post", e);
			e.printStackTrace();
			throw new WRLicenseManagerUnexpectedError(e.getLocalizedMessage());
		} catch (UnsupportedEncodingException e) {
			Logger.logVerbose("Exception constructing JSON Object for uber post", e);
			e.printStackTrace();
			throw new WRLicenseManagerUnexpectedError(e.getLocalizedMessage());
		}
		// Only the transaction name is logged; the body carries credentials
		Logger.logWarning("JSON uber post: "+jsonOb.optString("transname"));

		Logger.logWarning("Starting account create");
		HttpPost requestSent = new HttpPost(UBER_URL_STR);
		requestSent.setEntity(se);
		requestSent.setHeader("Content-Type", "application/json; charset=UTF-8");
		// Asks the server to close the connection once the response is sent.
		requestSent.setHeader("Connection","close");
		try {
			HttpResponse responseReceived = execute2(requestSent);
			byte[] responseData = null;
			HttpEntity entityValue = responseReceived.getEntity();
			if (entityValue != null) {
				InputStream instream = entityValue.getContent();
				responseData = readStream(instream);
				// Releases the entity's remaining content once the body has been copied.
				entityValue.consumeContent();
			}			
			
			String responseString = new String(responseData);
			Logger.logWarning("response: "+responseString);
			
			// parseResponse throws for anything but status OK, so reaching the next line means the
			// portal accepted the request.
			parseResponse(responseString);
			
			Logger.logWarning("Create account success");

	        // At this point, unless an exception was thrown, consider ourselves updated
	        return true;
	        
		}
		catch (IOException e) {
			e.printStackTrace();
			Logger.logVerbose("IOException creating account: "+e.getMessage(), e);
			throw new WRLicenseManagerNetworkError(e.getLocalizedMessage());
		}
		catch (WRLicenseManagerUnexpectedError e) {
			e.printStackTrace();
			Logger.logVerbose("Unexpected error creating account: "+e.getMessage(), e);
			throw new WRLicenseManagerUnexpectedError(e.getLocalizedMessage());
		}
		catch (WRLicenseManagerLoginFailed e) {				
			throw e;	
		}		
		catch (Exception e) {
			e.printStackTrace();
			Logger.logVerbose("General Exception creating account: "+e.getMessage(), e);
			throw new WRLicenseManagerNetworkError(e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Reads response.status and error.errordescription, each empty when absent, and checks them in
	 * a fixed order. For example, {"response":{"status":"DENIED"}} skips the OK return and the
	 * URFM304 check, then throws an unexpected error whose message is DENIED.
	 */
	private void parseResponse(String licenseResponseString) throws WRLicenseManagerLoginFailed, WRLicenseManagerUnexpectedError {
			
		JSONObject jsonOb2 = null;
		JSONObject jsonOb = null;
		
		try {
			// A body that is not a JSON object, an empty one included, ends here as an unexpected
			// error.
			jsonOb = new JSONObject(licenseResponseString);
		} catch (JSONException e) {
			Logger.logVerbose("Empty response in uber create account response",e);
			throw new WRLicenseManagerUnexpectedError("Empty response in create account");
		}
		
		try {
			jsonOb2 = jsonOb.getJSONObject("response");
		} catch (JSONException e) {
			Logger.logWarning("No response object in uber create account response");
		}
		
		String response = "";
		try {
			if (jsonOb2 != null) {				
				response = jsonOb2.getString("status");
			}		
		}
		catch (JSONException e) { // Allowed
		}
		
		String error = "";
		try {
			// jsonOb2 is reused for the error object; the status has already been read from it
			// above.
			jsonOb2 = jsonOb.getJSONObject("error"); 
			error = jsonOb2.getString("errordescription");
		}
		catch (JSONException e) { // Allowed
		}
		
		final String BLANK = "";
		final String OK  = "OK";
		
		if (response.equals(OK)) {
			return; // got a valid primary response
		}

		// below both cases ensure an exception is raised and the function is never returning a non-OK response unless return is at above
		if ( error.contains("URFM304")) {
			throw new WRLicenseManagerLoginFailed(error);
		}
		else {		
			if (!response.equals(BLANK)) {
				Logger.logError("Invalid status from uber for create account: "+response);
				throw new WRLicenseManagerUnexpectedError(response);
			}
			else {
				
				// Reached only with an empty status; the text must match exactly, case included.
				if (error.equals("Invalid Encryption Key")) {
					Logger.logWarning("Invalid encryption key");
					throw new WRLicenseManagerLoginFailed(error);
				}
				else {
					if (!error.equals(BLANK)) {						
						Logger.logWarning("Error from uber portal creating account: " + error);
						throw new WRLicenseManagerUnexpectedError(error);
					}
					else {
						Logger.logWarning("Empty response uber portal creating account");
						throw new WRLicenseManagerUnexpectedError("Empty response creating account");
					}
				}
			}				
		}		
	}
	
	/**
	 * Loops createAccount for up to 135 s from the first attempt. The limit is checked only after
	 * each attempt, so a final attempt can start just before it and run past it. Only unexpected
	 * errors whose message contains URFM102 or URFM029 lead to a sleep and another try.
	 */
	private void retryUpdate(Context context, String appVersionString, LicenseStore licenseStore) {
		int retryInterval = 5000;
		final long timeout = 135000;
		Date startDate = new Date();
		boolean success = false;
		boolean shouldRetry = true;
		
		do {
			try {
				success = createAccount(context, appVersionString, licenseStore);
			} catch (WRLicenseManagerUnexpectedError e) {
				if(e.getMessage().contains("URFM102")
                        || e.getMessage().contains("URFM029")) {
					Logger.logWarning("Key update failed with unknown keycode, sleeping " + (retryInterval / 1000) +
                        " seconds and retrying");
					try {
						Thread.sleep(retryInterval);
					} catch (InterruptedException e1) {
						// An interrupt ends the loop with shouldRetry still true, so the pending
						// flag is set below.
						break;
					}
					// back off but impose a maximum retry interval of 30 seconds
					retryInterval *= 2;
					if(retryInterval > 30000) {
						retryInterval = 30000;
					}
				} else {
					// A message containing UBCU031 counts as success and ends the loop, just like
					// a normal return.
					if(e.getMessage().contains("UBCU031")) {
						success = true;
					} else {
						Logger.logVerbose("License key update on Uber failed due to unrecognized error",
                            e);
						// With shouldRetry cleared, the pending flag is left as it was.
						shouldRetry = false;
						break;
					}
				}
			} catch (WRLicenseManagerLoginFailed e) {
				Logger.logVerbose("License key update on Uber failed due to invalid creds", e);
				// Login and network failures end the loop at once but keep shouldRetry, so the
				// next update call tries again.
				break;
			} catch (WRLicenseManagerNetworkError e) {
				Logger.logVerbose("License key update on Uber failed due to network failure", e);
				break;
			}
		} while (!success && new Date().getTime() < startDate.getTime() + timeout);
		if(success) {
			try {
				// Credentials are rewritten before the flag is cleared; a JSONException here is
				// logged, and the flag is still cleared.
				licenseStore.rewriteCredentials();
			} catch (JSONException e) {
				Logger.logVerbose("Exception saving user name and password", e);
			}
			licenseStore.setUberUpdateKeycodePending(false);
		} else if(shouldRetry) {
			Logger.logError("License key update on Uber failed - will retry later");
			licenseStore.setUberUpdateKeycodePending(true);
		} else {
			Logger.logError("License key update on Uber failed - will NOT retry");
		}
	}
	
	/**
	 * Being static synchronized, calls are serialized on the class, so two retry loops never run
	 * at once. The caller's thread is blocked for the whole loop, including sleeps and network
	 * timeouts.
	 */
	public static synchronized void update(final Context context, final String appVersionString, final LicenseStore licenseStore, boolean uberTestMode) {
		final UberAccountUpdater uberAccount = new UberAccountUpdater();
		if(uberTestMode || licenseStore.isUberUpdateKeycodePending()) {
			uberAccount.retryUpdate(context, appVersionString, licenseStore);
		}
	}
}
