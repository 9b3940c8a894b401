/*
 * Checks a license key the user typed, first by length and then through ActivitySecureWebMain,
 * while an indeterminate dialog that cannot be cancelled is shown. A null result means the key is
 * valid; showLicenseResult then stores it as the current key and in preferences. Any other result
 * is an error code that is turned into a message, after which the key dialog opens again with the
 * typed key.
 */
package com.obdator.security.browser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;

class LicenseKeyCheckTask extends AsyncTask<String, Void, String>
{
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Holds the key from checkLicenseKey so showLicenseResult can save it or put it back in the
	 * dialog.
	 */
	private String licenseKey = "";

	public LicenseKeyCheckTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(BrowserStrings.checking), true, false);
	}

	@Override
	protected String doInBackground(String... params)
	{
		return checkLicenseKey(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		showLicenseResult(result);
	}

	/**
	 * Keys with a hyphen must be exactly 24 characters and all others exactly 20; a wrong length
	 * returns InvalidKey without contacting the server. An empty params array or a null key
	 * throws.
	 */
	protected String checkLicenseKey(String... params)
	{
		String keyCode = params[0];
		// Stored before any check, so even a rejected key is shown again for correction.
		licenseKey = keyCode;

		if (keyCode.contains("-"))
		{
			if (keyCode.length() != 24)
				return "InvalidKey";
		}
		else if (keyCode.length() != 20)
			return "InvalidKey";

		// Returned when parsing the server's answer throws JSONException.
		String result = "UnexpectedError";
		try
		{
			String response = ActivitySecureWebMain.checkLicenseKey(context, keyCode);
			result = ActivitySecureWebMain.parseLicenseResponse(context, response);
		}

		catch (JSONException e)
		{
		}

		return result;
	}

	protected void showLicenseResult(String result)
	{
		progressDialog.dismiss();

		if (result == null)
		{
			ActivitySecureWebMain.licenseKey = licenseKey;
			PreferenceStore.putBoolean(context, "PREF_LICENSE_INITIALIZED", true);
			PreferenceStore.putString(context, "PREF_LICENSE_KEY_CODE", licenseKey);
		}
		else
		{
			int stringId;

			switch (result)
			{
				case "NetworkError":
					stringId = BrowserStrings.network_error;
					break;
				case "ExpiredKey":
					stringId = BrowserStrings.expired_key_code;
					break;
				case "DisabledKey":
					stringId = BrowserStrings.disabled_key_code;
					break;
				case "InvalidKey":
					stringId = BrowserStrings.invalid_key_code;
					break;
				case "UnexpectedError":
				// Any code not listed, including null-free unknown values, shows the unexpected
				// error message.
				default:
					stringId = BrowserStrings.unexpected_error;
					break;
			}

			Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
			ActivitySecureWebMain.showLicenseKeyDialog(context, licenseKey);
		}
	}
}
