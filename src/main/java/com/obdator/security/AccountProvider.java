package com.obdator.security;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

/**
 * The device's own phone facts: whether it has telephony and a SIM to watch, its phone number,
 * and whether the hidden battery statistics can be reached.
 */
public class AccountProvider {

	private static Boolean batteryStatsAvailable = null;

	public static boolean isTelephonyAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The SIM serial can be read only on a phone.
	 */
	public static boolean canCheckSimCard(Context context) {
		return isTelephonyAvailable(context);
	}

	/**
	 * From API 23 on, a lock needs device admin (the same rule that turns SIM watching off without
	 * it).
	 */
	public static boolean canLockDevice(Context context) {
		return Build.VERSION.SDK_INT <= 22 || DeviceAdminUtils.isDeviceAdminActive(context);
	}

	/**
	 * The line 1 number as the phone reports it, or "" when there is none.
	 */
	public static String getPhoneNumber(Context context) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				number = tm.getLine1Number();
			}
		} catch (SecurityException e) {
			Logger.warn("WebrootSecurity", "Phone number not readable: " + e.getMessage());
		}
		return number == null ? "" : number;
	}

	/**
	 * The line 1 number without a leading "+", so callers can add it themselves.
	 */
	public static String getDeviceNumber(Context context) {
		String number = getPhoneNumber(context);
		return number.startsWith("+") ? number.substring(1) : number;
	}

	/**
	 * The number in E.164 form, or "" when it is not a valid number.
	 */
	public static String normalizeNumber(Context context, String number) {
		if (number == null) {
			return "";
		}
		String e164 = PhoneNumberUtils.formatNumberToE164(number, AndroidVersions.getCountryIso(context));
		return e164 == null ? "" : e164;
	}

	public static boolean hasCountryCode(String number) {
		return number != null && number.trim().startsWith("+");
	}

	/**
	 * The hidden battery statistics service, which BatteryStatsWrapper reads by reflection, is
	 * present on this system.
	 */
	public static synchronized boolean supportsBatteryStats() {
		if (batteryStatsAvailable == null) {
			try {
				Class.forName("com.android.server.am.BatteryStatsService");
				batteryStatsAvailable = Boolean.TRUE;
			} catch (Throwable e) {
				batteryStatsAvailable = Boolean.FALSE;
			}
		}
		return batteryStatsAvailable.booleanValue();
	}
}
