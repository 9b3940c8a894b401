/*
 * Activates the device against the license server in the background, shows an indeterminate dialog
 * that cannot be cancelled while it runs, and then applies the outcome on the UI thread. The
 * request's key code is stored in ActivitySecureWebMain.pendingKeyCode so onActivationResult can
 * promote it to licenseKey and save it in preferences. A null result means success; any other
 * value is an error code, and the user is asked to type a key instead.
 */
package com.obdator.security.browser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;

class DeviceActivationTask extends AsyncTask<String, Void, String>
{
	private Context context;
	private String deviceId;
	private ProgressDialog progressDialog;

	public DeviceActivationTask(Context context, String deviceId)
	{
		this.context = context;
		this.deviceId = deviceId;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(BrowserStrings.activating), true, false);
	}

	@Override
	protected String doInBackground(String... params)
	{
		return activateDevice(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		onActivationResult(result);
	}

	/**
	 * The server base comes from the PREF_LICENSE_SVR preference, with a built-in host when none
	 * is stored; the params are not used.
	 */
	protected String activateDevice(String... params)
	{
		// Stays as the result when the response is empty or any of the caught exceptions is
		// thrown.
		String result = "UnexpectedError";
		String deviceActivationUrl = String.format("%s/StradaSvc/1/GetDeviceKeycode?APIKey=%s&deviceId=%s", PreferenceStore.getStringOr(context, "PREF_LICENSE_SVR", "https://license-api.example"), "YOUR_API_KEY", deviceId);

		try
		{
			String response = new HttpClient2().get(deviceActivationUrl, null, null).asString();

			if (!TextUtils.isEmpty(response))
			{
				// Keeps only uppercase letters and digits, e.g. a response of "AB-12 cd" becomes
				// "AB12".
				response = response.replaceAll("[^A-Z0-9]", "");
				result = ActivitySecureWebMain.parseLicenseResponse(context, ActivitySecureWebMain.checkLicenseKey(context, response));

				// Only a successful check keeps the key code, so onActivationResult never promotes
				// a code that failed.
				if (result == null)
					ActivitySecureWebMain.pendingKeyCode = response;
			}
		}

		catch (NetworkException e)
		{
		}

		catch (ServerException e)
		{
		}

		catch (ResponseException e)
		{
		}

		catch (KeycodeException e)
		{
		}

		catch (JSONException e)
		{
		}

		return result;
	}

	/**
	 * Runs on the UI thread; the dialog from onPreExecute is dismissed whatever the outcome.
	 */
	protected void onActivationResult(String result)
	{
		progressDialog.dismiss();

		if (result == null)
		{
			ActivitySecureWebMain.licenseKey = ActivitySecureWebMain.pendingKeyCode;
			PreferenceStore.putBoolean(context, "PREF_LICENSE_INITIALIZED", true);
			PreferenceStore.putString(context, "PREF_LICENSE_KEY_CODE", ActivitySecureWebMain.pendingKeyCode);
		}
		else
		{
			// Any failure opens the key entry dialog with an empty field.
			ActivitySecureWebMain.showLicenseKeyDialog(context, "");
		}
	}
}
