/*
 * Static store over the app's default SharedPreferences, with one lazily cached instance shared by
 * every accessor. Typed getters fall back to a default the caller passes, or, in the OrDefault
 * variants, to per-key defaults from three unmodifiable maps and a set of keys whose boolean
 * default is true. Setters commit each change at once. Audit results are saved as per-category
 * counts plus keep lists joined into one string with the "+-+" separator, which the keep-list
 * getters split apart again. Every method that reads or writes preferences calls initPreferences
 * first, directly or through another getter or setter.
 */
package com.obdator.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PrefsStore {
    /**
     * Wrapped unmodifiable so callers of this class cannot change a default at run time; the
     * wrapped maps are created once per process.
     */
    private static final Map intDefaults = Collections.unmodifiableMap(new IntDefaultsMap());
    private static final Map longDefaults = Collections.unmodifiableMap(new LongDefaultsMap());
    private static final Map stringDefaults = Collections.unmodifiableMap(new StringDefaultsMap());

    // Keys whose boolean default is true.
    private static final Set booleanKeys = Collections.unmodifiableSet(
            new IgnoredPreferenceKeys());

    /**
     * Shared by all static methods and set once by initPreferences; after that, the Context passed
     * to any method is ignored.
     */
    private static SharedPreferences preferences = null;

    /**
     * All four sets must be non-null because size() is called on each one. Total is stored as the
     * caller's auditCount, not as the sum of the four set sizes.
     */
    public static void saveAuditResults(Context ctx, int auditCount, HashSet messages, HashSet money,
            HashSet identity, HashSet location) {
        initPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PREF_SETTINGS_AUDIT_COUNT_TOTAL", auditCount);
        editor.putInt("PREF_SETTINGS_AUDIT_COUNT_MESSAGES", messages.size());
        editor.putInt("PREF_SETTINGS_AUDIT_COUNT_MONEY", money.size());
        editor.putInt("PREF_SETTINGS_AUDIT_COUNT_IDENTITY", identity.size());
        editor.putInt("PREF_SETTINGS_AUDIT_COUNT_LOCATION", location.size());
        editor.putString("PREF_SETTINGS_AUDIT_KEEP_MESSAGES", joinAuditKeys(messages));
        editor.putString("PREF_SETTINGS_AUDIT_KEEP_MONEY", joinAuditKeys(money));
        editor.putString("PREF_SETTINGS_AUDIT_KEEP_IDENTITY", joinAuditKeys(identity));
        editor.putString("PREF_SETTINGS_AUDIT_KEEP_LOCATION", joinAuditKeys(location));
        // The last-scan time is stored in epoch milliseconds. It goes into the same editor, so one
        // commit writes it together with the counts and lists.
        editor.putLong("PREF_SETTINGS_AUDIT_LAST_SCAN", new Date().getTime());
        editor.commit();
    }

    public static int getMessageAuditCount(Context ctx) {
        return getIntPref(ctx, "PREF_SETTINGS_AUDIT_COUNT_MESSAGES", 0);
    }

    public static int getMoneyAuditCount(Context ctx) {
        return getIntPref(ctx, "PREF_SETTINGS_AUDIT_COUNT_MONEY", 0);
    }

    public static int getIdentityAuditCount(Context ctx) {
        return getIntPref(ctx, "PREF_SETTINGS_AUDIT_COUNT_IDENTITY", 0);
    }

    public static int getLocationAuditCount(Context ctx) {
        return getIntPref(ctx, "PREF_SETTINGS_AUDIT_COUNT_LOCATION", 0);
    }

    public static String[] getMessageKeepList(Context ctx) {
        // An unset key yields the default "", which splitAuditKeys turns into a one-element array
        // holding an empty string, not an empty array.
        return splitAuditKeys(getStringPref(ctx, "PREF_SETTINGS_AUDIT_KEEP_MESSAGES", ""));
    }

    public static String[] getMoneyKeepList(Context ctx) {
        return splitAuditKeys(getStringPref(ctx, "PREF_SETTINGS_AUDIT_KEEP_MONEY", ""));
    }

    public static String[] getIdentityKeepList(Context ctx) {
        return splitAuditKeys(getStringPref(ctx, "PREF_SETTINGS_AUDIT_KEEP_IDENTITY", ""));
    }

    public static String[] getLocationKeepList(Context ctx) {
        return splitAuditKeys(getStringPref(ctx, "PREF_SETTINGS_AUDIT_KEEP_LOCATION", ""));
    }

    /**
     * HashSet order is not defined, so {"a","b"} may join as "a+-+b" or "b+-+a". A null or empty
     * set gives "", and a single key is stored without any separator.
     */
    public static String joinAuditKeys(HashSet keeps) {
        StringBuilder keepSb = new StringBuilder();
        if (keeps != null) {
            for (Iterator iterator = keeps.iterator(); iterator.hasNext();) {
                String keep = (String)iterator.next();
                if (keepSb.length() > 0) {
                    keepSb.append("+-+");
                }
                keepSb.append(keep);
            }
        }
        return keepSb.toString();
    }

    public static String[] splitAuditKeys(String key) {
        // The separator is quoted as a literal, so the '+' characters are not read as regex
        // operators. Keys that contain "+-+" themselves are split apart, and trailing empty parts
        // are dropped by String.split.
        return key.split("\\Q+-+\\E");
    }

    /**
     * A null Context leaves the cache unset. Getters then catch the resulting exception and return
     * their default, while setters and hasPref need a non-null Context on first use.
     */
    private static void initPreferences(Context ctx) {
        if ((ctx != null) && (preferences == null)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        }
    }

    private static boolean isBooleanDefaultKey(String pref) {
        return booleanKeys.contains(pref);
    }

    private static int getIntDefault(String pref) {
        Integer intDef = (Integer)intDefaults.get(pref);
        // For example, "PREF_ALARM_HOUR" gives -1 from IntDefaultsMap, while a key with no entry
        // gives 0.
        return intDef == null ? 0 : intDef.intValue();
    }

    private static long getLongDefault(String pref) {
        Long longDef = (Long)longDefaults.get(pref);
        // LongDefaultsMap has no entries, so this returns 0L for every key.
        return longDef == null ? 0L : longDef.longValue();
    }

    private static String getStringDefault(String pref) {
        String stringDef = (String)stringDefaults.get(pref);
        return stringDef == null ? "" : stringDef;
    }

    public static boolean getBooleanPref(Context ctx, String pref, boolean defaultValue) {
        boolean returnValue;
        try {
            initPreferences(ctx);
            // Any exception is caught, including a ClassCastException when the key holds another
            // type, and the caller's default is returned instead.
            returnValue = preferences.getBoolean(pref, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public static boolean getBooleanPrefOrDefault(Context ctx, String pref) {
        // The default is true only for keys in booleanKeys and false for every other key.
        return getBooleanPref(ctx, pref, isBooleanDefaultKey(pref));
    }

    public static void setBooleanPref(Context ctx, String pref, boolean value) {
        initPreferences(ctx);
        preferences.edit().putBoolean(pref, value).commit();
    }

    public static boolean setBooleanIfChanged(Context ctx, String pref, boolean value) {
        boolean changed = false;
        // The comparison uses the per-key default, so for a key that is not yet stored, writing
        // the default value reports no change and writes nothing.
        if (getBooleanPref(ctx, pref, isBooleanDefaultKey(pref)) != value) {
            changed = true;
            preferences.edit().putBoolean(pref, value).commit();
        }
        return changed;
    }

    public static int getIntPref(Context ctx, String pref, int defaultValue) {
        int returnValue;
        try {
            initPreferences(ctx);
            returnValue = preferences.getInt(pref, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public static int getIntPrefOrDefault(Context ctx, String pref) {
        return getIntPref(ctx, pref, getIntDefault(pref));
    }

    public static void setIntPref(Context ctx, String pref, int value) {
        initPreferences(ctx);
        preferences.edit().putInt(pref, value).commit();
    }

    public static long getLongPref(Context ctx, String pref, long defaultValue) {
        long returnValue;
        try {
            initPreferences(ctx);
            returnValue = preferences.getLong(pref, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public static long getLongPrefOrDefault(Context ctx, String pref) {
        return getLongPref(ctx, pref, getLongDefault(pref));
    }

    public static void setLongPref(Context ctx, String pref, long value) {
        initPreferences(ctx);
        preferences.edit().putLong(pref, value).commit();
    }

    public static String getStringPref(Context ctx, String pref, String defaultValue) {
        String returnValue;
        try {
            initPreferences(ctx);
            returnValue = preferences.getString(pref, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public static String getStringPrefOrDefault(Context ctx, String pref) {
        // For example, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY" gives "168" when it is unset,
        // while a key with no entry gives "".
        return getStringPref(ctx, pref, getStringDefault(pref));
    }

    public static void setStringPref(Context ctx, String pref, String value) {
        initPreferences(ctx);
        preferences.edit().putString(pref, value).commit();
    }

    public static void removePref(Context ctx, String pref) {
        initPreferences(ctx);
        preferences.edit().remove(pref).commit();
    }

    public static boolean hasPref(Context ctx, String pref) {
        initPreferences(ctx);
        return preferences.contains(pref);
    }

    public static void saveLastPassId(Context ctx, String accid) {
        AesCipherHelper aes = new AesCipherHelper("LastPass");
        // accid must be non-null. getBytes() uses the platform default charset, and the string
        // returned by encryptToBase64 is what gets stored.
        setStringPref(ctx, "PREF_BROWSER_LASTPASS_ID", aes.encryptToBase64(accid.getBytes()));
    }
}
