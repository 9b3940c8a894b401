/*
 * Watches the secure settings for unknown sources and USB debugging and caches their last known
 * values. On each change notification it reads both again and compares them with the cache. A
 * value that differs is stored, and if its audit is enabled the change is reported through
 * MonitorEventDispatcher. The first values are read at construction, so the first change is
 * compared against the device's real state.
 */
package com.obdator.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

final class SettingsObserver extends ContentObserver {
	private Context context;
	private ContentResolver resolver;
	private boolean adbEnabled = false;
	private boolean unknownSourcesEnabled = false;

	public SettingsObserver(Context context, Handler h) {
		super(h);
		this.context = context;
		resolver = context.getContentResolver();

		// Initialize the states
		try {
			// If unknown sources is missing, the exception also skips the adb read, and both
			// cached values stay false.
			unknownSourcesEnabled = android.provider.Settings.Secure.getInt(resolver, android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) != 0;
			adbEnabled = android.provider.Settings.Secure.getInt(resolver, android.provider.Settings.Secure.ADB_ENABLED) != 0;
		} catch (Settings.SettingNotFoundException e) {
			// ignored
		}
	}

	@Override
	public boolean deliverSelfNotifications() {
		// Changes this observer triggers itself are not delivered to it.
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
			// Both settings are read every time because one instance can be registered for both
			// URIs, and onChange does not say which one changed.
			boolean newUnkSrcState = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) != 0;
			boolean newUsbDbgState = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.ADB_ENABLED) != 0;
			if (unknownSourcesEnabled != newUnkSrcState) {
				// The cache is updated even when the audit is off, so turning the audit on later
				// does not report an older change.
				unknownSourcesEnabled = newUnkSrcState;
				if (ProtectionIntentService.isUnknownSourcesAuditEnabled(context)) {
					EngineLog.info("Received unk src setting change");
					// The flag passed is the negation of the new state, so turning the setting on
					// passes false.
					MonitorEventDispatcher.notifyUnknownSourcesDetection(context, !newUnkSrcState);
				}
			}

			if (adbEnabled != newUsbDbgState) {
				adbEnabled = newUsbDbgState;
				if (ProtectionIntentService.isUsbDebugAuditEnabled(context)) {
					EngineLog.info("Received usb dbg setting change");
					MonitorEventDispatcher.notifyUsbDebugDetection(context, !newUsbDbgState);
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			// ignored
		}
	}
}
