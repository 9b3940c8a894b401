/*
 * On tap, starts an asynchronous license check, logging any exception thrown while starting it.
 * The click is reported as handled whether or not the start succeeded.
 */
package com.obdator.security;

import android.preference.Preference;

class LicenseCheckClickListener implements Preference.OnPreferenceClickListener
{
	final PreferencesActivity activity;

	LicenseCheckClickListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		try
		{
			activity.startAsyncCheck();
		}
		catch (Exception e)
		{
			String err = "Error returned from license check: " + e.getMessage();
			Logger.error(err, e);
		}
		return true;
	}
}
