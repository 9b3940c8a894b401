/*
 * Preference screen for the toolbar tools. onCreate stores an explicit true for each tool key that
 * has no stored value and whose PreferenceStore default reads true. onPostCreate then loads the
 * toolbar preference XML and drops the vault entry when password management is off.
 */
package com.obdator.security.browser.controls;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.obdator.security.browser.ActivitySecureWebMain;
import com.obdator.security.browser.BrowserConfigResources;
import com.obdator.security.browser.PreferenceStore;

import java.util.Iterator;

/**
 * Preferences access for toolbar settings.
 */
public class ToolbarSettings extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        for (Iterator keys = ToolbarItemStore.defaultKeys.iterator(); keys.hasNext(); ) {
            String key = (String) keys.next();

            // Keys that are already stored are left untouched, so existing choices are never
            // overwritten here; missing keys whose default reads false stay absent.
            if (!PreferenceStore.contains(this, key)) {
                if (PreferenceStore.getBoolean(this, key)) {
                    // preference not stored yet - write the enabled default explicitly
                    PreferenceStore.putBoolean(this, key, true);
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so the screen loads once the defaults have been stored.
        addPreferencesFromResource(BrowserConfigResources.configure_toolbar);

        // PREF_TOOLBAR_VAULT is only offered when the vault is available
        if (!ActivitySecureWebMain.isPasswordMgmtEnabled(this)) {

            // Both lookups must find their preference, with the vault entry inside this category,
            // or the removal call receives null.
            PreferenceCategory category = (PreferenceCategory) findPreference("PREF_TOOLBAR_ADVANCE");
            Preference vaultPreference = findPreference("PREF_TOOLBAR_VAULT");
            category.removePreference(vaultPreference);
        }
    }
}
