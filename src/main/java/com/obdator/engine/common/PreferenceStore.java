package com.obdator.engine.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The engine's settings, kept in the application's default shared preferences. A key that was
 * never written reads as the default its table gives: boolean keys listed in PrefKeySet read
 * true, string defaults come from DefinitionsVersionMap, int defaults from LookupMap and long
 * defaults from ThreatDefs; anything else reads false, "", 0.
 */
public final class PreferenceStore {

	private static SharedPreferences prefs = null;

	private static final Set booleanKeys = Collections.unmodifiableSet(new PrefKeySet());
	private static final Map stringDefaults = Collections.unmodifiableMap(new DefinitionsVersionMap());
	private static final Map intDefaults = Collections.unmodifiableMap(new LookupMap());
	private static final Map longDefaults = Collections.unmodifiableMap(new ThreatDefs());

	private PreferenceStore() {
	}

	private static SharedPreferences getPrefs(Context context) {
		// Taken again for each context, so a new application (as in tests) gets its own settings
		if (context != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs;
	}

	private static String getStringDefault(String key) {
		String value = (String) stringDefaults.get(key);
		return value != null ? value : "";
	}

	private static int getIntDefault(String key) {
		Integer value = (Integer) intDefaults.get(key);
		return value != null ? value.intValue() : 0;
	}

	private static long getLongDefault(String key) {
		Long value = (Long) longDefaults.get(key);
		return value != null ? value.longValue() : 0L;
	}

	public static boolean getBoolean(Context context, String key) {
		boolean defaultValue = booleanKeys.contains(key);
		try {
			return getPrefs(context).getBoolean(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getString(Context context, String key) {
		return getString(context, key, getStringDefault(key));
	}

	public static String getString(Context context, String key, String defaultValue) {
		try {
			return getPrefs(context).getString(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int getInt(Context context, String key) {
		return getIntOrDefault(context, key, getIntDefault(key));
	}

	public static int getIntOrDefault(Context context, String key, int defaultValue) {
		try {
			return getPrefs(context).getInt(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(Context context, String key) {
		long defaultValue = getLongDefault(key);
		try {
			return getPrefs(context).getLong(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}
}
