package com.obdator.security.browser;

import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.webkit.URLUtil;

/**
 * Listens for a change to the default start page preference.
 */
class BrowserStartPageChangeListener implements Preference.OnPreferenceChangeListener
{
    final ActivityBrowserPreferences preferences;

    BrowserStartPageChangeListener(ActivityBrowserPreferences prefs)
    {
        preferences = prefs;
    }

    /**
     * Stores the guessed start page URL itself and returns false so the raw value is not saved.
     */
    @Override
    public boolean onPreferenceChange(Preference pref,
            Object newUrl)
    {
        // URLs on the checked domain that lack the traffic marker are replaced by the default home
        // screen value before the URL is guessed.
        String guessedUrl = (String) newUrl;
        String lowerUrl = guessedUrl.toLowerCase();
        // Construct a valid URL from the specified string.
        if(guessedUrl != null && lowerUrl.contains("browservendor.example") && !lowerUrl.contains("mobile_app_traffic"))
        {
            guessedUrl = preferences.getString(BrowserStrings.browser_default_homescreen);
        }
        guessedUrl = URLUtil.guessUrl(guessedUrl);
        Editor edit = pref.getEditor();
        edit.putString("PREF_BROWSER_START_PAGE", guessedUrl).commit();
        // Returning false keeps the preference from saving the raw input over the value written
        // above.
        return false;
    }
}
