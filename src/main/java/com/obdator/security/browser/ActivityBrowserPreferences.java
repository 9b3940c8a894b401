/*
 * Settings screen for the browser, built from a preference resource. For each option that the SDK
 * can control, a *_SET_BY_SDK flag read from PreferenceStore decides whether the option is hidden:
 * the search provider, safe search and start page entries are removed from the general category,
 * while the security checkboxes and app cache stay visible but are disabled. onCreate wires the
 * click and change listeners. onResume runs the hide/show rules again, because the flags can
 * change while the screen is paused. When the toolbar request returns, the screen sets a result
 * flag for its caller and re-evaluates whether toolbar reordering is possible.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.obdator.security.browser.controls.ToolbarItemStore;

/**
 * Lets user configure options for the Secure Browser component of the app.
 */
public class ActivityBrowserPreferences extends PreferenceActivity {

    private PreferenceScreen screen;
    private CheckBoxPreference javascriptPref;
    private CheckBoxPreference javascriptWindowsPref;
    private CheckBoxPreference geolocationPref;
    private CheckBoxPreference saveFormDataPref;
    private CheckBoxPreference appCachePref;
    private Preference clearCachePref;
    Preference clearDataPref;
    private ListPreference searchProviderPref;
    private ListPreference safeSearchPref;
    private EditTextPreference startPagePref;
    private Preference clearIgnoreListPref;
    private Preference toolbarOrderPref;
    private Preference toolbarChoicesPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(BrowserConfigResources.browser_preferences);
        // Get a reference to the preference screen:
        screen = (PreferenceScreen)findPreference("PREF_SCREEN_BROWSER_SETTINGS");
        // The fetched screen is set as the root, so the findPreference lookups below search inside
        // it.
        setPreferenceScreen(screen);
        PreferenceCategory generalCategory = (PreferenceCategory)findPreference("PREF_GENERAL_CATEGORY");
        // Show the search controls only if the SDK hasn't set safe search:
        searchProviderPref = (ListPreference)findPreference("PREF_BROWSER_SEARCH_PROVIDER");
        // In onCreate, the search provider's visibility follows the safe-search flag. Because
        // onResume always runs after onCreate, its check against PREF_SEARCH_PROVIDER_SET_BY_SDK
        // decides what is finally shown.
        if (PreferenceStore.getBoolean(this, "PREF_SAFE_SEARCH_SET_BY_SDK")) {
            generalCategory.removePreference(searchProviderPref);
        } else {
            generalCategory.addPreference(searchProviderPref);
        }
        safeSearchPref = (ListPreference)findPreference("PREF_BROWSER_SAFE_SEARCH_CRITERIA");
        if (PreferenceStore.getBoolean(this, "PREF_SAFE_SEARCH_SET_BY_SDK")) {
            generalCategory.removePreference(safeSearchPref);
        } else {
            generalCategory.addPreference(safeSearchPref);
        }
        // Show the start page control only if the SDK hasn't set a start page:
        startPagePref = (EditTextPreference)findPreference("PREF_BROWSER_START_PAGE");
        if (PreferenceStore.getBoolean(this, "PREF_BROWSER_START_PAGE_SET_BY_SDK")) {
            generalCategory.removePreference(startPagePref);
        } else {
            generalCategory.addPreference(startPagePref);
            startPagePref.setOnPreferenceChangeListener(new BrowserStartPageChangeListener(this));
        }
        // Hide the Clear Ignore List preference if a block URL is set,
        // otherwise set a handler for it:
        clearIgnoreListPref = findPreference("PREF_CLEAR_IGNORE_LIST");
        PreferenceCategory cacheCategory = (PreferenceCategory)findPreference("PREF_CATEGORY_CACHE");
        // The mere presence of a block URL key hides the entry, whatever its value. Only when the
        // key is absent does the entry get a click handler.
        if (PreferenceStore.contains(this, "PREF_BROWSER_BLOCK_URL")) {
            cacheCategory.removePreference(clearIgnoreListPref);
        } else {
            clearIgnoreListPref.setOnPreferenceClickListener(new PreferenceClickHandler(this));
        }
        // Disable the various security settings if the SDK set them:
        PreferenceCategory privacyCategory = (PreferenceCategory)findPreference("PREF_CATEGORY_SECURITY");
        javascriptPref = (CheckBoxPreference)findPreference("PREF_BROWSER_ENABLE_JAVASCRIPT");
        // Disabled entries still show their stored state; the user just cannot toggle them.
        if (PreferenceStore.getBoolean(this, "PREF_BROWSER_ENABLE_JAVASCRIPT_SET_BY_SDK")) {
            javascriptPref.setEnabled(false);
        } else {
            javascriptPref.setEnabled(true);
        }
        javascriptWindowsPref = (CheckBoxPreference)findPreference("PREF_BROWSER_ALLOW_JAVASCRIPT_OPEN_WINDOWS");
        if (PreferenceStore.getBoolean(this, "PREF_BROWSER_ALLOW_JAVASCRIPT_OPEN_WINDOWS_SET_BY_SDK")) {
            javascriptWindowsPref.setEnabled(false);
        } else {
            javascriptWindowsPref.setEnabled(true);
        }
        geolocationPref = (CheckBoxPreference)findPreference("PREF_BROWSER_ENABLE_GEOLOCATION");
        if (PreferenceStore.getBoolean(this, "PREF_BROWSER_ENABLE_GEOLOCATION_SET_BY_SDK")) {
            geolocationPref.setEnabled(false);
        } else {
            geolocationPref.setEnabled(true);
        }
        saveFormDataPref = (CheckBoxPreference)findPreference("PREF_BROWSER_SAVE_FORM_DATA");
        if (PreferenceStore.getBoolean(this, "PREF_BROWSER_SAVE_FORM_DATA_SET_BY_SDK")) {
            saveFormDataPref.setEnabled(false);
        } else {
            saveFormDataPref.setEnabled(true);
        }
        // Disable App Cache if the SDK set it:
        appCachePref = (CheckBoxPreference)findPreference("PREF_ENABLE_APP_CACHE");
        if (PreferenceStore.getBoolean(this, "PREF_ENABLE_APP_CACHE_SET_BY_SDK")) {
            appCachePref.setEnabled(false);
        } else {
            appCachePref.setEnabled(true);
        }
        // Set handlers for Clear Cache and Clear Data actions:
        clearCachePref = findPreference("PREF_CLEAR_CACHE");
        clearCachePref.setOnPreferenceClickListener(new PreferenceClickListener(this));
        clearDataPref = findPreference("PREF_CLEAR_DATA");
        clearDataPref.setOnPreferenceClickListener(new BrowserPreferenceClickListener(this));
        // Set handler for the toolbar options:
        toolbarChoicesPref = findPreference("PREF_TOOLBAR_CHOICES");
        toolbarChoicesPref.setOnPreferenceClickListener(new ToolbarSettingsClickListener(this));
        toolbarOrderPref = findPreference("PREF_TOOLBAR_ORDER");
        toolbarOrderPref.setOnPreferenceClickListener(new ToolbarOrderClickListener(this));
        // Runs after the listeners are set, so the reorder entry starts in the right state before
        // the user can open it.
        updateToolbarOrderEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceCategory cacheCategory = (PreferenceCategory)findPreference("PREF_CATEGORY_CACHE");
        PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference("PREF_GENERAL_CATEGORY");
        // Hide the Clear Ignore List preference if a block URL is set:
        if (PreferenceStore.contains(this, "PREF_BROWSER_BLOCK_URL")) {
            // Checked on every resume, so a block URL set while the screen was paused also hides
            // the entry. Unlike the start page and search entries, nothing adds it back when the
            // key disappears.
            cacheCategory.removePreference(clearIgnoreListPref);
            clearDataPref.setSummary(BrowserStrings.browser_preferences_clear_data_summary_sdk);
        }

        // Replace Clear Data summary for the complete build
        if (getPackageName().equalsIgnoreCase("com.obdator.security.complete")) {
            clearDataPref.setSummary(BrowserStrings.browser_preferences_clear_data_summary_sdk);
        }

        // Remove/add pairs keep each entry's visibility in step with the flag's current value
        // every time the screen returns to the foreground.
        if (PreferenceStore.getBoolean(this, "PREF_SEARCH_PROVIDER_SET_BY_SDK")) {
            preferenceCategory.removePreference(searchProviderPref);
        } else {
            preferenceCategory.addPreference(searchProviderPref);
        }
        // Update the safe search controls:
        if (PreferenceStore.getBoolean(this, "PREF_SAFE_SEARCH_SET_BY_SDK")) {
            preferenceCategory.removePreference(safeSearchPref);
        } else {
            preferenceCategory.addPreference(safeSearchPref);
        }
        // Update the start page control:
        if (PreferenceStore.getBoolean(this, "PREF_BROWSER_START_PAGE_SET_BY_SDK")) {
            preferenceCategory.removePreference(startPagePref);
        } else {
            preferenceCategory.addPreference(startPagePref);
        }
    }

    /**
     * Reordering needs at least two toolbar items, so a count of 0 or 1 disables the entry and a
     * count of 2 enables it.
     */
    private void updateToolbarOrderEnabled() {
        ToolbarItemStore items = new ToolbarItemStore(this, false);
        int totalItems = items.getCount();
        toolbarOrderPref.setEnabled(totalItems > 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requests with code 1000 are handled; results for any other code are ignored.
        int TOOLBAR_ACTIVITY_CODE = 1000;
        if (requestCode == TOOLBAR_ACTIVITY_CODE) {
            // Tell the calling activity that the toolbar may have changed:
            Intent result = new Intent();
            // resultCode is not checked, so even a cancelled toolbar screen reports that the
            // toolbar may have changed, and the item count is read again.
            result.putExtra("TOOLBAR_MAY_HAVE_CHANGED", true);
            setResult(Activity.RESULT_OK, result);
            updateToolbarOrderEnabled();
        }
    }

}
