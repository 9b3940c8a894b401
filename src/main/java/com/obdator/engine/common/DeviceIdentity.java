/*
 * Builds a device identifier, and the hardware serial it may draw on. getDeviceId first reads the
 * id kept under PREF_LICENSE_DEVICE_ID in default shared preferences; only when that is blank does
 * it derive a UUID from the Android id, the telephony device id and a serial, then store it so
 * later calls return the same value. getSerialNumber tries the radio serial on Samsung devices,
 * then Build.SERIAL, then the ro.serialno system property, then the radio serial again.
 */
package com.obdator.engine.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

class DeviceIdentity {

    static String getSerialNumber() {
        String manufacturer = Build.MANUFACTURER;
        String serial;
        if (manufacturer != null && manufacturer.toLowerCase(Locale.getDefault()).contains("samsung")) {
            serial = readRilSerial();
        } else {
            serial = null;
        }
        if (isBlank(serial)) {
            try {
                serial = (String) Build.class.getField("SERIAL").get(null);
            } catch (Exception e) {
            }
            if (isBlank(serial)) {
                // fall back to the system property, then to the radio serial
                try {
                    Class spClass = Class.forName("android.os.SystemProperties");
                    serial = (String) spClass.getMethod("get", String.class).invoke(spClass, "ro.serialno");
                    // Only a null property falls back to the radio serial; an empty string is
                    // returned as it is.
                    if (serial == null) {
                        serial = readRilSerial();
                    }
                } catch (Exception e) {
                }
            }
        }
        return serial;
    }

    private static String readRilSerial() {
        try {
            Class spClass = Class.forName("android.os.SystemProperties");
            Method getStringMethod = spClass.getMethod("get", String.class);
            String rilSerial = (String) getStringMethod.invoke(spClass, "ril.serialnumber");
            // A radio serial made only of zeros is treated as absent.
            if (isAllZeros(rilSerial)) {
                return null;
            }
            return rilSerial;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isAllZeros(String data) {
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) != '0') {
                    return false;
                }
            }
            return true;
        }
        // Null counts as all zeros, so a missing property also yields null from readRilSerial.
        return true;
    }

    static String getDeviceId(Context context) {
        String uuidString = getStoredDeviceId(context);
        if (isBlank(uuidString)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String deviceId = null;
            String serialNumber;
            try {
                deviceId = telephonyManager.getDeviceId();
                serialNumber = telephonyManager.getSimSerialNumber();
            } catch (SecurityException e) {
                serialNumber = getSerialNumber();
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (androidId == null) {
                androidId = "";
            }
            if (deviceId == null) {
                deviceId = "";
            }
            if (serialNumber == null) {
                serialNumber = "";
            }
            // derive a stable id from the Android id, the device id and the serial number
            uuidString = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | serialNumber.hashCode()).toString();
            // A nil UUID from the three hashes is replaced by a random one.
            if (uuidString.equals("00000000-0000-0000-0000-000000000000")) {
                uuidString = UUID.randomUUID().toString();
            }
            // Storing the id, including a random one, keeps it stable for later calls.
            storeDeviceId(context, uuidString);
        }
        return uuidString;
    }

    private static String getStoredDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = prefs.getString("PREF_LICENSE_DEVICE_ID", "");
        return deviceId;
    }

    private static boolean isBlank(String value) {
        boolean isBlank = value == null || value.length() < 1;
        return isBlank;
    }

    static void storeDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("PREF_LICENSE_DEVICE_ID", deviceId).commit();
    }
}
