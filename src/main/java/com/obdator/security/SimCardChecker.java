/*
 * Checks once, under a partial wake lock, whether the SIM serial number differs from the one saved
 * in preferences. When the SIM is present but its serial cannot yet be read, it sleeps 5 seconds
 * and retries until 60 seconds have passed since the start. A change from a saved, non-empty
 * serial writes a log entry and sets the "ild" flag, but only when device locking is allowed and
 * the lost-device SIM watch is enabled. A new serial then replaces the saved one, and an empty one
 * removes it.
 */
package com.obdator.security;

import android.content.Context;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.Date;

final class SimCardChecker implements Runnable {
    final Context context;

    SimCardChecker(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, toString());
        // The wake lock is released in the finally block, so an early return on interrupt, or any
        // exception, still frees it.
        wakeLock.acquire();
        try {
            Date start = new Date();
            long startTime = start.getTime();
            boolean isDone = false;
            // The loop runs once unless the wait branch continues. Because continue skips isDone,
            // about 12 retries fit in the 60 s window, and nothing is saved if time runs out.
            while (!isDone && new Date().getTime() < startTime + 60 * 1000) {
                Logger.debug("WebrootSecurity", "checkSimCard: ENTER");
                // When checking is not allowed, the loop only marks itself done.
                if (AccountProvider.canCheckSimCard(context)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String prevSimCardSerialNumber = PrefsStore.getStringPref(context, "PREF_LOST_DEVICE_SIMCARD_SN", "");
                    String simCardSerialNumber = telephonyManager.getSimSerialNumber();
                    if (simCardSerialNumber == null) {
                        simCardSerialNumber = "";
                    }
                    boolean isNewSerialNumber = !prevSimCardSerialNumber.equalsIgnoreCase(simCardSerialNumber);
                    // A change requires a saved serial. A saved "" with a current "123" is new but
                    // not a change, so it is only saved; a saved "123" with a current "" counts as
                    // a change.
                    boolean isSerialNumberChanged = prevSimCardSerialNumber.length() > 0 && isNewSerialNumber;
                    if (isSerialNumberChanged) {
                        Logger.debug("WebrootSecurity", "SIM serial number changed: " + prevSimCardSerialNumber + " -> " + simCardSerialNumber);
                    }
                    int simState = telephonyManager.getSimState();
                    boolean isSimAbsent = simState == TelephonyManager.SIM_STATE_ABSENT;
                    if (isSimAbsent) {
                        Logger.debug("WebrootSecurity", "SIM is absent");
                    } else {
                        Logger.debug("WebrootSecurity", "SIM state: " + simState);
                        // A present SIM with an unreadable serial is treated as not ready yet,
                        // rather than as removed.
                        if (simCardSerialNumber.length() == 0) {
                            try {
                                Thread.sleep(5000);
                                continue;
                            } catch (InterruptedException e) {
                                // An interruption ends the check without saving anything.
                                return;
                            }
                        }
                    }
                    if (AccountProvider.canLockDevice(context)) {
                        boolean isLdcEnabled = PrefsStore.getBooleanPrefOrDefault(context, "PREF_LOST_DEVICE_WATCH_SIMCARD");
                        if (isLdcEnabled && isSerialNumberChanged) {
                            Logger.error("WebrootSecurity", "SIM card has been tampered with -- blocking the phone");
                            LdpLog.addEntry(context, 1, "SIMCARDLOCK");
                            PrefsStore.setBooleanPref(context, "ild", true);
                            ActivityReporter.logUnknownSourcesState(context);
                        }
                    }
                    if (isNewSerialNumber) {
                        if (simCardSerialNumber.length() > 0) {
                            PrefsStore.setStringPref(context, "PREF_LOST_DEVICE_SIMCARD_SN", simCardSerialNumber);
                        } else {
                            PrefsStore.removePref(context, "PREF_LOST_DEVICE_SIMCARD_SN");
                        }
                    }
                }
                isDone = true;
            }
        } finally {
            wakeLock.release();
        }
    }
}
