package com.obdator.engine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.obdator.engine.common.CommonEngine;
import com.obdator.engine.common.PreferenceStore;

/**
 * Base of the app's shield event handler. MonitorEventDispatcher sends every shield event as a
 * MonitorEventIntent to the subclass named by startForegroundRequest. The static switches read and
 * write the shield settings; every shield also needs the active protection master switch, and all
 * of them default to on.
 */
public abstract class ProtectionIntentService extends IntentService {
	private static final String MASTER_SWITCH = "PREF_ACTIVE_PROTECTION_MASTER_SWITCH";

	public ProtectionIntentService() {
		super("ProtectionIntentService");
	}

	@Override
	protected abstract void onHandleIntent(Intent intent);

	protected ProtectionEventType fromIntent(Intent intent) {
		return MonitorEventDispatcher.getEventType(intent);
	}

	/**
	 * Passes the engine's licence gate, makes handlerClass the receiver of shield events, saves the
	 * notification's settings and, when the persistent option is on, runs active protection in the
	 * foreground with it.
	 */
	public static void startForegroundRequest(Context context, Class handlerClass, NotificationBuilder notification) {
		CommonEngine.initialize(context);
		PreferenceStore.putString(context, "hcEHClassName", handlerClass.getName());
		notification.show(context);
		if (ProtectionServiceManager.isPersistentNotificationEnabled(context)) {
			ActiveProtectionService.startPersistent(context, null, notification.build(context), notification.notificationId);
		}
	}

	/**
	 * Drops the persistent notification; the shields keep running, in the background (started
	 * there if the engine's options allow it).
	 */
	public static void stopProtection(Context context) {
		ProtectionServiceManager.clearPersistentNotificationPrefs(context);
		if (ActiveProtectionService.isRunning()) {
			ActiveProtectionService.startPersistent(context, new Intent(ActiveProtectionService.ACTION_BACKGROUND), null, 0);
		} else {
			CommonEngine.initialize(context);
			ProtectionServiceManager.isPersistentNotificationEnabled(context);
		}
	}

	/**
	 * Places a call the user allowed after a dialer shield alert.
	 */
	public static void callNumber(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	private static boolean isShieldEnabled(Context context, String key) {
		SharedPreferences prefs = prefs(context);
		return prefs.getBoolean(MASTER_SWITCH, true) && prefs.getBoolean(key, true);
	}

	private static void setEnabled(Context context, String key, boolean enabled) {
		prefs(context).edit().putBoolean(key, enabled).commit();
	}

	public static boolean isExecutionEnabled(Context context) {
		return isShieldEnabled(context, "PREF_SHIELDS_EXECUTION");
	}

	public static boolean isFileSystemEnabled(Context context) {
		return isShieldEnabled(context, "PREF_SHIELDS_FILE_SYSTEM");
	}

	public static boolean isInstallEnabled(Context context) {
		return isShieldEnabled(context, "PREF_SHIELDS_INSTALL");
	}

	public static boolean isDialerEnabled(Context context) {
		return isShieldEnabled(context, "PREF_SHIELDS_DIALER");
	}

	public static boolean isSecureBrowsingEnabled(Context context) {
		return isShieldEnabled(context, "PREF_SHIELDS_SECURE_BROWSING");
	}

	public static boolean isUnknownSourcesAuditEnabled(Context context) {
		return isShieldEnabled(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED");
	}

	public static boolean isUsbDebugAuditEnabled(Context context) {
		return isShieldEnabled(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED");
	}

	public static void setMasterSwitchEnabled(Context context, boolean enabled) {
		setEnabled(context, MASTER_SWITCH, enabled);
	}

	public static void setExecutionEnabled(Context context, boolean enabled) {
		setEnabled(context, "PREF_SHIELDS_EXECUTION", enabled);
	}

	public static void setFileSystemEnabled(Context context, boolean enabled) {
		setEnabled(context, "PREF_SHIELDS_FILE_SYSTEM", enabled);
	}

	public static void setInstallEnabled(Context context, boolean enabled) {
		setEnabled(context, "PREF_SHIELDS_INSTALL", enabled);
	}

	public static void setDialerEnabled(Context context, boolean enabled) {
		setEnabled(context, "PREF_SHIELDS_DIALER", enabled);
	}

	public static void setSecureBrowsingEnabled(Context context, boolean enabled) {
		setEnabled(context, "PREF_SHIELDS_SECURE_BROWSING", enabled);
	}

	public static void setUnknownSourcesAuditEnabled(Context context, boolean enabled) {
		setEnabled(context, "PREF_SETTINGS_AUDIT_UNKSRC_ENABLED", enabled);
	}

	public static void setUsbDebugAuditEnabled(Context context, boolean enabled) {
		setEnabled(context, "PREF_SETTINGS_AUDIT_USBDBG_ENABLED", enabled);
	}
}
