/*
 * On tap, starts a license check with the application context and also sends an
 * ACTION_LICENSE_CHECK intent to ScanService, so both paths run. setClass makes the intent
 * explicit, and the click is always reported as handled.
 */
package com.obdator.security;

import android.content.Intent;
import android.preference.Preference;

class LicenseRecheckClickListener implements Preference.OnPreferenceClickListener
{
	final PreferencesActivity activity;

	LicenseRecheckClickListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		activity.startLicenseCheck(activity.getApplicationContext());
		activity.startService(new Intent("ACTION_LICENSE_CHECK").setClass(activity, ScanService.class));
		return true;
	}
}
