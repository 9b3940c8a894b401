/*
 * Listens on the default shared preferences. When one of four protection keys changes, it
 * reapplies the file monitor, the scan controller and the owning SettingsWatcher's monitoring.
 * register must be called before any events arrive, and it returns this so it can be chained;
 * unregister detaches the listener.
 */
package com.obdator.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class PreferenceWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
	private Context context;
	private SettingsWatcher watcher;

	public PreferenceWatcher(Context context, SettingsWatcher watcher) {
		this.context = context;
		this.watcher = watcher;
	}

	public PreferenceWatcher register() {
		 PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
		 return this;
	}

	public void unregister() {
		 PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys are matched without regard to case, and a change to any other preference is
		// ignored.
		if (key.compareToIgnoreCase("PREF_ACTIVE_PROTECTION_MASTER_SWITCH") == 0
				|| key.compareToIgnoreCase("PREF_SHIELDS_FILE_SYSTEM") == 0
				|| key.compareToIgnoreCase("PREF_SHIELDS_EXECUTION") == 0
				|| key.compareToIgnoreCase("ild") == 0
				) {

			// Runs in order: the file monitor first, then the scan controller, then secure
			// browsing through the watcher.
			ProtectionServiceManager.updateFileMonitor(context);
			ProtectionServiceManager.updateScanController(context);
			watcher.refresh(context);
		}
	}
}
