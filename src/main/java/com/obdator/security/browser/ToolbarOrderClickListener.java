/*
 * Opens the toolbar order screen when its preference is clicked. It starts ActivityToolbarOrder
 * for a result that returns to the preferences activity with request code 1000.
 */
package com.obdator.security.browser;

import android.content.Intent;
import android.preference.Preference;

import com.obdator.security.browser.controls.ActivityToolbarOrder;

/**
* onClick listener that activates toolbar order menu
*
*/
class ToolbarOrderClickListener implements Preference.OnPreferenceClickListener {

    final ActivityBrowserPreferences preferences;

    ToolbarOrderClickListener(ActivityBrowserPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        preferences.startActivityForResult(
            new Intent(preferences, ActivityToolbarOrder.class),
            1000
        );
        // Returning true marks the preference click as handled.
        return true;
    }

}
