/*
 * Starts ScanService when the switch turns on. Turning it off does not stop the service from here,
 * and the new value is always accepted.
 */
package com.obdator.security;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

class ScanServiceToggleListener implements Preference.OnPreferenceChangeListener
{
    final PreferencesActivity activity;

    ScanServiceToggleListener(PreferencesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean scanEnabled = (Boolean) newValue;
        Context ctx = activity;
        Intent sIntent = new Intent(ctx, ScanService.class);

        if (scanEnabled)
            ctx.startService(sIntent);

        return true;
    }
}
