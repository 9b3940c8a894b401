/*
 * Sets up everything that reacts to device and preference settings. This covers a
 * PreferenceWatcher on the default preferences, a SettingsObserver for the unknown sources and USB
 * debugging secure settings, and optionally a SettingsMonitor for secure browsing. The constructor
 * registers all of them and calls refresh. release unregisters and stops each one. refresh starts
 * or stops the SettingsMonitor to match the secure browsing setting, and the PreferenceWatcher
 * also calls it.
 */
package com.obdator.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.obdator.engine.browsing.SettingsMonitor;
import com.obdator.engine.url.UrlCheckResolver;

class SettingsWatcher {
	private SettingsMonitor settingsMonitor;
	
	private Handler handler;
	private Context context;
	private ContentResolver resolver;
	private ContentObserver unknownSourcesObserver;
	private ContentObserver adbObserver;
	private PreferenceWatcher preferenceWatcher;

	public SettingsWatcher(Context context, Handler h, boolean watchingExternalDevices) {
		this.context = context;
		this.handler = h;

		resolver = context.getContentResolver();
		// Without external device watching there is no SettingsMonitor, and refresh does nothing.
		settingsMonitor = watchingExternalDevices ? new SettingsMonitor(context, handler, new UrlCheckResolver(false)) : null;
		unknownSourcesObserver = null;
		adbObserver = null;
		// Receives this so that a change to a relevant preference can call refresh.
		preferenceWatcher = new PreferenceWatcher(this.context, this).register();

		Uri unknownSourcesUri = android.provider.Settings.Secure.getUriFor(android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS);
		if (unknownSourcesUri != null) {
			// One observer serves both settings, so its cached copy of both stays current.
			unknownSourcesObserver = new SettingsObserver(this.context, this.handler);
			resolver.registerContentObserver(unknownSourcesUri, false, unknownSourcesObserver);
		}

		Uri adbUri = android.provider.Settings.Secure.getUriFor(android.provider.Settings.Secure.ADB_ENABLED);
		if (adbUri != null) {
			// Reuses the unknown sources observer when it exists, so both URIs share one instance
			// and one cached state.
			adbObserver = (unknownSourcesObserver != null) ? unknownSourcesObserver : new SettingsObserver(this.context, this.handler);
			resolver.registerContentObserver(adbUri, false, adbObserver);
		}

		// Brings secure browsing in line with the current setting without waiting for a preference
		// change.
		refresh(this.context);
	}

	public void release() {
		if (preferenceWatcher != null) {
			// Each field is set to null after it is released, so calling release a second time
			// does nothing.
			preferenceWatcher.unregister();
			preferenceWatcher = null;
		}

		if (unknownSourcesObserver != null) {
			resolver.unregisterContentObserver(unknownSourcesObserver);
			unknownSourcesObserver = null;
		}

		if (adbObserver != null) {
			resolver.unregisterContentObserver(adbObserver);
			adbObserver = null;
		}

		if (settingsMonitor != null) {
			settingsMonitor.stopMonitoring();
			settingsMonitor = null;
		}
	}

	protected void refresh(Context context) {
		if (settingsMonitor != null) {
			if (ProtectionIntentService.isSecureBrowsingEnabled(context)) {
				settingsMonitor.startMonitoring();
			} else {
				settingsMonitor.stopMonitoring();
			}
		}
	}
}
