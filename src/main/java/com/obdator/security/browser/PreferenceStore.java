/*
 * Wraps the app's default SharedPreferences in static helpers. The preferences object is fetched
 * on the first call that has a non-null context and is shared by every later call. Getters catch
 * every exception and fall back to a default, which comes from the caller or from StringDefaultMap
 * and BooleanKeySet; put methods write synchronously with commit and have no such catch. The
 * LastPass password is stored as AES-encrypted Base64 text and decrypted when loaded.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class PreferenceStore
{
	/**
	 * Null until a call passes a non-null context; put and contains need it set, since they call
	 * it with no catch.
	 */
	private static SharedPreferences prefs = null;

	private static void ensureInitialized(Context context)
	{
		// Uses the application context so the shared instance does not hold on to an activity.
		if (context != null && prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	private static final Map booleanDefaults = Collections.unmodifiableMap(new BooleanDefaultMap());
	private static final Map intDefaults = Collections.unmodifiableMap(new IntDefaultMap());
	private static final Map stringDefaults = Collections.unmodifiableMap(new StringDefaultMap());
	private static final Set booleanKeys = Collections.unmodifiableSet(new BooleanKeySet());

	private static boolean isBooleanKey(final String key)
	{
		return booleanKeys.contains(key);
	}

	private static String getStringDefault(final String key)
	{
		// Keys with no entry in StringDefaultMap get an empty string as their default.
		String str = (String) stringDefaults.get(key);
		if (str == null)
			str = "";
		return str;
	}

	public static boolean getBooleanOr(final Context context, final String key, final boolean defaultValue)
	{
		try
		{
			ensureInitialized(context);
			// A stored value of another type throws ClassCastException, which the catch turns into
			// the default.
			return prefs.getBoolean(key, defaultValue);
		}
		catch (final Exception ex)
		{
			return defaultValue;
		}
	}

	public static boolean getBoolean(final Context context, final String key)
	{
		// Default is true only for keys in BooleanKeySet, e.g. PREF_TOOLBAR_TABS defaults to true
		// and any unlisted key to false.
		return getBooleanOr(context, key, isBooleanKey(key));
	}

	public static void putBoolean(final Context context, final String key, final boolean value)
	{
		ensureInitialized(context);
		// commit writes before returning, so a following read sees the new value.
		prefs.edit().putBoolean(key, value).commit();
	}

	public static int getInt(final Context context, final String key, final int defaultValue)
	{
		try
		{
			ensureInitialized(context);
			return prefs.getInt(key, defaultValue);
		}
		catch (final Exception ex)
		{
			return defaultValue;
		}
	}

	public static String getStringOr(final Context context, final String key, final String defaultValue)
	{
		try
		{
			ensureInitialized(context);
			return prefs.getString(key, defaultValue);
		}
		catch (final Exception ex)
		{
			return defaultValue;
		}
	}

	public static String getString(final Context context, final String key)
	{
		// Default is the StringDefaultMap entry, e.g. PREF_BROWSER_SAFE_SEARCH_CRITERIA gives
		// "Off", or an empty string for unlisted keys.
		return getStringOr(context, key, getStringDefault(key));
	}

	public static void putString(final Context context, final String key, final String value)
	{
		ensureInitialized(context);
		prefs.edit().putString(key, value).commit();
	}

	public static boolean contains(final Context context, final String key)
	{
		ensureInitialized(context);
		return prefs.contains(key);
	}

	public static void saveLastPassPassword(final Context context, final String passwordToSave)
	{
		// The password bytes use the platform default charset before encryption and Base64
		// encoding.
		putString(context, "PREF_LP_PW", new AesCipher("YOUR_CIPHER_KEY").encryptToBase64(passwordToSave.getBytes()));
	}

	public static String loadLastPassPassword(final Context context)
	{
		String password = getString(context, "PREF_LP_PW");

		// An empty stored value, including a key never saved, returns an empty string without
		// decryption.
		if (!password.equalsIgnoreCase(""))
			return new AesCipher("YOUR_CIPHER_KEY").decryptBase64(password);
		else
			return "";
	}
}
