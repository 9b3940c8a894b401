/*
 * Responds to a preference click in ActivityBrowserPreferences. When the stored
 * PREF_BROWSER_BLOCK_URL key exists or the package name matches (ignoring case), it changes the
 * summary of clearDataPref and opens ActivitySecureWebMain with inSdkMode set to true. Otherwise
 * it calls ActivitySecureWebMain.clearAppData directly.
 */
package com.obdator.security.browser;

import android.content.Intent;
import android.preference.Preference;

class BrowserPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final ActivityBrowserPreferences preferences;
	
	BrowserPreferenceClickListener(ActivityBrowserPreferences preferences){
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(PreferenceStore.contains(preferences,"PREF_BROWSER_BLOCK_URL") || preferences.getPackageName().equalsIgnoreCase("com.obdator.security.complete")){
        	preferences.clearDataPref.setSummary(BrowserStrings.browser_preferences_clear_data_summary_sdk);
            Intent mainActivity = new Intent(preferences, ActivitySecureWebMain.class);
            mainActivity.putExtra("inSdkMode", true);
            preferences.startActivity(mainActivity);
        } else {
        	ActivitySecureWebMain.clearAppData();
        }
		// Returning true tells the preference framework the click was handled.
		return true;
	}

}
