/*
 * Fetches a EULA code through LicenseManager and records the outcome in the "eula.reaccepted"
 * preference.
 */
package com.obdator.security;

import android.content.Context;
import android.text.TextUtils;

class EulaReacceptRunnable implements Runnable
{
	final PreferencesActivity activity;
	final Context context;

	EulaReacceptRunnable(PreferencesActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void run()
	{
		int result = LicenseManager.fetchEulaCode(context, 0);
		// Result 0 sets the flag true only when LicenseManager reports a non-empty error message,
		// and false otherwise. Result -1 sets it false. Any other result leaves the stored flag
		// unchanged.
		if (result == 0)
		{
			if (!TextUtils.isEmpty(LicenseManager.getErrorMessage()))
				PrefsStore.setBooleanPref(context, "eula.reaccepted", true);
			else
				PrefsStore.setBooleanPref(context, "eula.reaccepted", false);
		}
		else if (result == -1)
		{
			PrefsStore.setBooleanPref(context, "eula.reaccepted", false);
		}
	}
}
