/*
 * On tap, opens a new PreferencesActivity carrying the integer extra "page" set to 5, and reports
 * the click as handled.
 */
package com.obdator.security;

import android.content.Intent;
import android.preference.Preference;

class OpenPageClickListener implements Preference.OnPreferenceClickListener
{
	final PreferencesActivity activity;

	OpenPageClickListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent sIntent2 = new Intent(activity.getApplicationContext(), PreferencesActivity.class);
		sIntent2.putExtra("page", 5);
		activity.startActivity(sIntent2);
		return true;

	}
}
