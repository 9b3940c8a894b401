/*
 * Turning the switch on calls ColorTheme.unignoreUsbDebug with the application context. Turning it
 * off does nothing here, and the change is always accepted.
 */
package com.obdator.security;

import android.preference.Preference;

class ProtectToggleListener implements Preference.OnPreferenceChangeListener
{
	final PreferencesActivity activity;

	ProtectToggleListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		final boolean allowDebug = (Boolean) newValue;
		if(allowDebug) {
            ColorTheme.unignoreUsbDebug(activity.getApplicationContext());
		}
		return true;
	}
}
