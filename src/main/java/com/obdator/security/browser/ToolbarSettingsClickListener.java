/*
 * Opens the ToolbarSettings activity when a preference is clicked, using the held
 * ActivityBrowserPreferences both as the Intent's context and as the caller, so that activity's
 * onActivityResult receives the outcome.
 */
package com.obdator.security.browser;

import android.content.Intent;
import android.preference.Preference;

import com.obdator.security.browser.controls.ToolbarSettings;

class ToolbarSettingsClickListener implements Preference.OnPreferenceClickListener
{
    final ActivityBrowserPreferences preferences;

    ToolbarSettingsClickListener(final ActivityBrowserPreferences preferences)
    {
        this.preferences = preferences;
    }
    
    @Override
    public boolean onPreferenceClick(final Preference preference)
    {
        // Opens the toolbar ordering screen; the result is delivered under request code 1000
        this.preferences.startActivityForResult(new Intent(this.preferences, ToolbarSettings.class),
                                                1000);
        // Returning true marks the click as handled.
        return true;
    }
}
