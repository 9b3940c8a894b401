/*
 * When the watched preference changes, passes its new value as text to the activity's
 * updateFrequencySummary and always accepts the change.
 */
package com.obdator.security;

import android.preference.Preference;

class PinCodeChangeListener implements Preference.OnPreferenceChangeListener
{
    final PreferencesActivity activity;

    PinCodeChangeListener(PreferencesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        activity.updateFrequencySummary(newValue.toString());
        return true;
    }
}
