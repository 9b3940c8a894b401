/*
 * Caches the latest battery-changed broadcast as display strings in static fields that BatteryInfo
 * reads. setDelegate with a listener registers one shared receiver for ACTION_BATTERY_CHANGED,
 * using the listener itself as the Context, and setDelegate with null unregisters it through the
 * previous listener. Each broadcast loads localized labels on first use, converts the raw extras
 * into text, sets isDataReady and then calls the listener's onStarted. Replacing the listener
 * while the receiver exists only triggers an immediate notification, with no new registration.
 */
package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.obdator.security.complete.R;

class BatteryReceiver extends BroadcastReceiver {
    /**
     * The registered instance, or null when none; setDelegate checks it to choose between
     * registering and just notifying.
     */
    private static BatteryReceiver receiver = null;
    static boolean isDataReady = false;
    /**
     * Small icon resource id from the last broadcast, -1 when the extra is missing.
     */
    private static int iconSmall = 0;
    /**
     * Each text field starts empty and keeps the last broadcast's value until the next one
     * arrives.
     */
    static String statusText = "";
    static String healthText = "";
    static String levelText = "";
    private static String scaleText = "";
    private static String pluggedText = "";
    static String voltageText = "";
    static String temperatureText = "";
    static String technologyText = "";
    /**
     * Also serves as the Context for registering and unregistering, so the listener must be a
     * Context, such as an Activity.
     */
    static BatteryListener delegate = null;

    // ----------------------------------------------------------------------------------------------
    private BatteryReceiver() {
        super();
    }

    // ----------------------------------------------------------------------------------------------
    private void notifyDelegate() {
        // Exceptions thrown by the listener are swallowed so a failing callback cannot escape
        // onReceive or setDelegate.
        try {
            if (delegate != null) {
                delegate.onStarted();
            }
        } catch (Exception ee) {
            // Intentionally left blank.
        }
    }

    // ----------------------------------------------------------------------------------------------
    public static void setDelegate(BatteryListener value) {
        try {
            if (value == null) {
                // The old listener doubles as the Context to unregister with; if none was set, the
                // unregister is skipped and only the fields are cleared.
                Context context = (Context) delegate;
                delegate = null;

                if ((receiver != null) && (context != null)) {
                    context.unregisterReceiver(receiver);
                }

                receiver = null;
            } else {
                delegate = value;

                // A listener that is not a Context fails this cast; the exception is caught below
                // and only logged.
                Context context = (Context) delegate;

                // Registering for the sticky ACTION_BATTERY_CHANGED makes the platform deliver the
                // current battery state to onReceive right away, which fills the fields and
                // notifies the listener.
                if (receiver == null) {
                    receiver = new BatteryReceiver();
                    context.registerReceiver(receiver,
                            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                } else {
                    // A listener set while the receiver already exists is notified at once with
                    // the cached strings; isDataReady tells it whether any broadcast has filled
                    // them yet.
                    receiver.notifyDelegate();
                }
            }
        } catch (Exception ex) {
            Logger.error("AppMonitor", "Exception occurred while setting battery watcher delegate");
        }
    }

    // ----------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        // Labels must be loaded before the converters below run, since they return the label
        // fields, which stay null until then.
        loadStrings(context);

        // Any extra missing from the intent reads as -1; level, scale and voltage then become
        // empty strings and status and health fall to the unknown labels.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                -1);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
                -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // This local shadows the static field of the same name, hence the class-qualified
        // assignment below.
        int iconSmall =
                intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, -1);

        // Never cleared here, so once true it stays true even after the receiver is unregistered.
        isDataReady = true;
        BatteryReceiver.iconSmall = iconSmall;
        statusText = statusToString(status);
        healthText = healthToString(health);
        levelText = levelToString(level);
        scaleText = scaleToString(scale);
        pluggedText = plugToString(plugged);
        voltageText = voltageToString(voltage);
        temperatureText = temperatureToString(temperature);
        technologyText = technologyToString(technology);
        // The listener is called only after every field is updated, so it reads one consistent
        // snapshot.
        notifyDelegate();
    }
    // ----------------------------------------------------------------------------------------------
    private static boolean stringsLoaded = false;
    private static String goodHealthText;
    private static String deadHealthText;
    private static String overVoltageText;
    private static String overheatedText;
    private static String failedText;
    private static String unknownHealthText;
    private static String acPlugText;
    private static String usbPlugText;
    private static String nonePlugText;
    private static String chargingText;
    private static String dischargingText;
    private static String fullText;
    private static String notChargingText;
    private static String unknownStatusText;

    // ----------------------------------------------------------------------------------------------
    private static String healthToString(int status) {
        String str;
        switch (status) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                str = deadHealthText;
                break;

            case BatteryManager.BATTERY_HEALTH_GOOD:
                str = goodHealthText;
                break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                str = overheatedText;
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                str = overVoltageText;
                break;

            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                str = failedText;
                break;

            default:
                str = unknownHealthText;
                break;

        }
        return str;
    }

    // ----------------------------------------------------------------------------------------------
    private static String plugToString(int status) {
        String str;
        // Tests bits rather than equality and checks AC before USB, so a value with both bits
        // gives the AC label; 0, or other bits such as the wireless bit 4, give the none label.
        if ((status & BatteryManager.BATTERY_PLUGGED_AC) > 0) {
            str = acPlugText;
        } else if ((status & BatteryManager.BATTERY_PLUGGED_USB) > 0) {
            str = usbPlugText;
        } else {
            str = nonePlugText;
        }
        return str;
    }

    // ----------------------------------------------------------------------------------------------
    private static String statusToString(int status) {
        String str;
        // Exact matches only; -1 or any other status code yields the unknown status label.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            str = chargingText;
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            str = dischargingText;
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            str = fullText;
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            str = notChargingText;
        } else {
            str = unknownStatusText;
        }

        return str;
    }

    // ----------------------------------------------------------------------------------------------
    private static String temperatureToString(int value) {
        // The extra is in tenths of a degree Celsius: 305 gives 30.5C and 30.5*9/5+32 = 86.9F,
        // formatted as "87F (30.5C)".
        double c = (double) value / (double) 10;
        double f = (c * 9 / 5) + 32;
        return String.format("%.0fF (%.1fC)", f, c);
    }

    // ----------------------------------------------------------------------------------------------
    private static String levelToString(int value) {
        // The raw level is shown as is, not divided by the scale extra: 57 gives "57%", and -1
        // gives an empty string.
        return (value > -1) ? Integer.toString(value) + "%" : "";
    }

    // ----------------------------------------------------------------------------------------------
    private static String scaleToString(int value) {
        return (value > -1) ? Integer.toString(value) : "";
    }

    // ----------------------------------------------------------------------------------------------
    private static String voltageToString(int value) {
        // Millivolts as reported: 4123 gives "4123mV"; -1 gives an empty string.
        return (value > -1) ? Integer.toString(value) + "mV" : "";
    }

    // ----------------------------------------------------------------------------------------------
    private static String technologyToString(String value) {
        return (value == null) ? "" : value;
    }

    // ----------------------------------------------------------------------------------------------
    private static String getStringOrDefault(Context context, int id, String value) {
        // A failed lookup leaves text empty, and an empty resource string is treated the same, so
        // both fall back to the given English default.
        String text = "";
        try {
            text = context.getString(id);
        }
        catch (Exception e) {
            // Leave it as an empty string if we cannot get the R.string.id string.
        }
        if (text.length() <= 0) {
            text = value;
        }

        return text;
    }

    private static void loadStrings(Context context) {
        // Uses the Context of whichever broadcast arrives first; the labels are not reloaded
        // afterwards.
        if (!BatteryReceiver.stringsLoaded) {
            BatteryReceiver.goodHealthText = getStringOrDefault(context, R.string.battery_health_good, "good");
            BatteryReceiver.deadHealthText = getStringOrDefault(context, R.string.battery_health_dead, "dead");
            BatteryReceiver.overVoltageText = getStringOrDefault(context,  R.string.battery_health_over_voltage, "over voltage");
            BatteryReceiver.overheatedText = getStringOrDefault(context,  R.string.battery_health_overheated, "overheated");
            BatteryReceiver.failedText = getStringOrDefault(context,  R.string.battery_health_failed, "failed");
            BatteryReceiver.unknownHealthText = getStringOrDefault(context,  R.string.battery_health_unknown, "unknown");
            BatteryReceiver.acPlugText = getStringOrDefault(context,  R.string.battery_plug_ac, "AC");
            BatteryReceiver.usbPlugText = getStringOrDefault(context, R.string.battery_plug_usb, "USB");
            BatteryReceiver.nonePlugText = getStringOrDefault(context, R.string.battery_plug_none, "none");
            BatteryReceiver.chargingText = getStringOrDefault(context, R.string.battery_status_charging, "charging");
            BatteryReceiver.dischargingText = getStringOrDefault(context, R.string.battery_status_discharging, "discharging");
            BatteryReceiver.fullText = getStringOrDefault(context, R.string.battery_status_full, "full");
            BatteryReceiver.notChargingText = getStringOrDefault(context, R.string.battery_status_not_charging, "not charging");
            BatteryReceiver.unknownStatusText = getStringOrDefault(context, R.string.battery_status_unknown, "unknown");
        }
        BatteryReceiver.stringsLoaded = true;
    }
}
