package com.obdator.security;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * What the platform the app runs on can do: the device platform family, call and SMS blocking,
 * the settings audits, and the phone number rules the block list and pickers use.
 * Platform codes: 0 stock Android, 1 Nook Color, 2 first Kindle Fire, 3 other Nook devices,
 * 4 other Amazon devices. Platforms 1 and 2 cannot be locked down.
 */
public class AndroidVersions {

	private static int platform = -1;

	/**
	 * Reads the platform once; later calls keep the first reading.
	 */
	public static synchronized void initialize(Context context) {
		if (platform < 0) {
			platform = detectPlatform();
			Logger.debug("WebrootSecurity", "Platform: " + platform);
		}
	}

	/**
	 * Run when the scan service starts: without device admin on API 23 and up, lost-phone
	 * protection and SIM watching are turned off, the same rule WrDeviceAdminReceiver applies when
	 * admin is removed.
	 */
	public static void applySettings(Context context) {
		initialize(context);
		if (Build.VERSION.SDK_INT > 22 && !DeviceAdminUtils.isDeviceAdminActive(context)) {
			PrefsStore.setBooleanPref(context, "PREF_SHIELDS_LOST_PHONE", false);
			PrefsStore.setBooleanPref(context, "PREF_LOST_DEVICE_WATCH_SIMCARD", false);
		}
	}

	public static synchronized int getPlatform() {
		if (platform < 0) {
			platform = detectPlatform();
		}
		return platform;
	}

	public static boolean isCustomPlatform() {
		return getPlatform() != 0;
	}

	private static int detectPlatform() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		String model = Build.MODEL == null ? "" : Build.MODEL;
		if (manufacturer.equalsIgnoreCase("BarnesAndNoble") || manufacturer.equalsIgnoreCase("B&N")) {
			return model.equalsIgnoreCase("NookColor") ? 1 : 3;
		}
		if (manufacturer.equalsIgnoreCase("Amazon")) {
			return model.equalsIgnoreCase("Kindle Fire") ? 2 : 4;
		}
		return 0;
	}

	/**
	 * SMS can be withheld from other apps (and so blocked, not just detected) only while the
	 * SMS_RECEIVED broadcast can be aborted, which ended with API 19.
	 */
	public static boolean isFullCallBlockingSupported() {
		return Build.VERSION.SDK_INT < 19;
	}

	public static boolean supportsUnknownSourcesAudit() {
		// every platform this app runs on has the "Unknown sources" setting
		return true;
	}

	public static boolean supportsUsbDebugAudit() {
		// every platform this app runs on has the "USB debugging" setting
		return true;
	}

	/**
	 * A number that parses as a valid phone number for the device's country, or for the country
	 * its own "+" code names.
	 */
	public static boolean isValidPhoneNumber(Context context, String number) {
		if (number == null || number.trim().length() == 0) {
			return false;
		}
		return PhoneNumberUtils.formatNumberToE164(number, getCountryIso(context)) != null;
	}

	/**
	 * SMS short codes: 3 to 6 digits and nothing else.
	 */
	public static boolean isShortCode(String number) {
		return number != null && number.matches("\\d{3,6}");
	}

	/**
	 * The number as the device's country writes it, or unchanged when it cannot be formatted.
	 */
	public static String formatPhoneNumber(Context context, String number) {
		if (number == null) {
			return null;
		}
		String formatted = PhoneNumberUtils.formatNumber(number, getCountryIso(context));
		return formatted != null ? formatted : number;
	}

	/**
	 * The network country, else the SIM country, else the locale's country, in upper case.
	 */
	static String getCountryIso(Context context) {
		String iso = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			iso = tm.getNetworkCountryIso();
			if (iso == null || iso.length() == 0) {
				iso = tm.getSimCountryIso();
			}
		}
		if (iso == null || iso.length() == 0) {
			iso = Locale.getDefault().getCountry();
		}
		if (iso == null || iso.length() == 0) {
			iso = "US";
		}
		return iso.toUpperCase(Locale.US);
	}
}
