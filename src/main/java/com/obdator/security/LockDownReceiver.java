package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ScanService for USER_PRESENT and SHUTDOWN. When the user gets past the keyguard
 * while the device is locked down ("ild"), the lock screen is put back in front.
 */
public class LockDownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			if (PrefsStore.getBooleanPref(context, "ild", false)) {
				DeviceAdminUtils.lockDevice(context.getApplicationContext());
			}
		} else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			// the lock state is kept in "ild", so ScanService.onCreate locks again after boot
			Logger.debug("MobileGuard", "Shutdown while locked: " + PrefsStore.getBooleanPref(context, "ild", false));
		}
	}
}
