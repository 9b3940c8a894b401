/*
 * Clears the URL ignore list when the user clicks its preference.
 */
package com.obdator.security.browser;

import android.preference.Preference;

import com.obdator.engine.url.UrlIgnoreList;

class PreferenceClickHandler implements Preference.OnPreferenceClickListener
{
	final ActivityBrowserPreferences preferences;

	PreferenceClickHandler(ActivityBrowserPreferences preferences)
	{
		this.preferences = preferences;
	}

	public boolean onPreferenceClick(Preference preference)
	{
		// Returning true marks the click as handled, so no further click handling runs.
		UrlIgnoreList.clear(preferences);
		return true;
	}
}
