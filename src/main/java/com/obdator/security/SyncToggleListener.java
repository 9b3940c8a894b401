/*
 * Turning the switch on calls ColorTheme.unignoreUnknownSources with the application context.
 * Turning it off does nothing here, and the change is always accepted.
 */
package com.obdator.security;

import android.preference.Preference;

class SyncToggleListener implements Preference.OnPreferenceChangeListener
{
	final PreferencesActivity activity;

	SyncToggleListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		final boolean allowUnknown = (Boolean) newValue;
		if(allowUnknown) {
            ColorTheme.unignoreUnknownSources(activity.getApplicationContext());
		}
		return true;
	}
}
