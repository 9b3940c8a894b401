/*
 * Reacts to the PIN-sync switch. Turning it on posts a PinSyncPreferenceAdder so the preference is
 * added and opened after this callback returns. Turning it off deletes the
 * PREF_SYNC_SETTINGS_PCODEH value and removes the preference if present.
 */
package com.obdator.security;

import android.os.Handler;
import android.preference.Preference;

class PinSyncPreferenceListener implements Preference.OnPreferenceChangeListener
{
	final PreferencesActivity activity;
	final Preference preference;

	PinSyncPreferenceListener(PreferencesActivity activity, Preference preference)
	{
		this.activity = activity;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference aValue, Object o)
	{
		boolean newPin = (Boolean) o;
		if (newPin)
		{
			Handler handler = new Handler();
			handler.post(new PinSyncPreferenceAdder(this));
		}
		else
		{
			PrefsStore.removePref(activity, "PREF_SYNC_SETTINGS_PCODEH");
			if (activity.syncScreen.findPreference("PREF_SYNC_SETTINGS_PCODE") != null)
				activity.syncScreen.removePreference(preference);
		}
		return true;
	}
}
