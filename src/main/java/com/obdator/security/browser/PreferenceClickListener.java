/*
 * Preference click handler that reloads the current browser tab through a static call and returns
 * true to mark the click as handled.
 */
package com.obdator.security.browser;

import android.preference.Preference;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {

	final ActivityBrowserPreferences preferences;
	
	PreferenceClickListener(ActivityBrowserPreferences preferences) {
		
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {

		ActivitySecureWebMain.reloadCurrentTab();
		return true;
	}
	
}
