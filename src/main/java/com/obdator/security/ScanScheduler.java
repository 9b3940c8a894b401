/*
 * Starts the scan service and keeps the repeating alarms that drive scheduled scans and command
 * polling. startServices is the entry point: it always starts ScanService. Then, only for an
 * account not in expired shutdown, it sets the scan alarm and the half-hourly command poll and
 * starts GCM registration. Alarms are broadcast PendingIntents with action DAILY_ALARM or
 * COMMAND_POLL and request code 0. A matching intent yields the same PendingIntent, so each setter
 * cancels the earlier alarm first, and calling it again replaces the alarm rather than adding one.
 * Trigger times come from timestamps and times kept in PrefsStore.
 */
package com.obdator.security;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class ScanScheduler {
    private static String logTag = "WebrootSecurity";

    // response value indicates whether the alarms were scheduled
    public static boolean startServices(Context context) {
        context.startService(new Intent(context, ScanService.class));

        if (LicenseManager.hasAccount(context)) {
            // In expired shutdown only the command poll alarm is cancelled, and false is returned.
            if (LicenseManager.isExpiredShutdown(context)) {
                cancelCommandPoll(context);
                return false;
            }

            setDailyAlarm(context);
            setCommandPollAlarm(context);
            registerGcm(context);
            return true;
        }

        return false;
    }

    public static void startScheduledScan(Context context) {
        // startServices runs first on every call, so services and alarms are refreshed even when
        // no scan starts. The scan command is sent only when alarms were set, a scan is overdue
        // and the network is up.
        if (startServices(context) && ColorTheme.isScanOverdue(context) && WebRequestHelper.isNetworkConnected(context)) {
            context.startService(new Intent("ACTION_COMMAND_START_SCAN").setClass(context, ScanService.class));
        }
    }

    public static void cancelCommandPoll(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(context, 0, new Intent("COMMAND_POLL"), 0));
        Logger.info(logTag, "Dismissed 'command poll' alarm");
    }

    public static void setDailyAlarm(Context context) {
        // The frequency preference is stored as a string; 1 selects hourly scans, and any other
        // value daily ones.
        int freq = Integer.parseInt(PrefsStore.getStringPrefOrDefault(context, "PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY"));
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent("DAILY_ALARM"), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel any pending alarm
        am.cancel(sender);

        // Schedule Periodic Hourly if freq is set at hourly
        if (freq == 1) {
            // Next run one hour after the last scan, or one hour from now if there was none
            Long lastScanTime = PrefsStore.getLongPrefOrDefault(context, "last_scan");
            if (lastScanTime == 0) lastScanTime = new Date().getTime();
            // Example: a last scan at 10:15 gives a first trigger at 11:15, then every hour. If
            // that time has already passed, the alarm fires right away.
            am.setRepeating(AlarmManager.RTC_WAKEUP, lastScanTime + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, sender);
            Logger.debug(logTag, "Hourly alarm set, next update approximately " + new Date(lastScanTime + AlarmManager.INTERVAL_HOUR));
        }
        // Schedule Daily Alarm
        else {
            // Pick a random time of day if none is stored yet
            if (PrefsStore.getIntPrefOrDefault(context, "PREF_ALARM_HOUR") < 1) {
                Random rn = new Random();
                // The hour runs from 1 to 23, since 0 means "not picked yet"; minute and second
                // run from 0 to 59.
                PrefsStore.setIntPref(context, "PREF_ALARM_HOUR", rn.nextInt(23) + 1);
                PrefsStore.setIntPref(context, "PREF_ALARM_MINUTE", rn.nextInt(60));
                PrefsStore.setIntPref(context, "PREF_ALARM_SECOND", rn.nextInt(60));
            }
            long newAlarm;
            long lastAlarm = PrefsStore.getLongPrefOrDefault(context, "PREF_LAST_DAILY_ALARM");
            Date now = new Date();
            // Example: at 08:00 with a stored time of 14:30, the first trigger is yesterday at
            // 14:30, which is past, so the alarm fires at once and then daily at 14:30.
            if (lastAlarm == 0) {
                // No daily alarm recorded yet: today's alarm time, moved a day back if it is still ahead
                Date alarm = new Date(now.getYear(), now.getMonth(), now.getDate(), PrefsStore.getIntPrefOrDefault(context, "PREF_ALARM_HOUR"),
                        PrefsStore.getIntPrefOrDefault(context, "PREF_ALARM_MINUTE"), PrefsStore.getIntPrefOrDefault(context, "PREF_ALARM_SECOND"));
                newAlarm = alarm.getTime();
                if (newAlarm > now.getTime()) newAlarm -= AlarmManager.INTERVAL_DAY;
            } else {
                // Alarm time on the day of the last daily alarm, moved a day ahead if it has passed
                Date lastAlarmDate = new Date(lastAlarm);
                Date alarm = new Date(lastAlarmDate.getYear(), lastAlarmDate.getMonth(), lastAlarmDate.getDate(), PrefsStore.getIntPrefOrDefault(context, "PREF_ALARM_HOUR"),
                        PrefsStore.getIntPrefOrDefault(context, "PREF_ALARM_MINUTE"), PrefsStore.getIntPrefOrDefault(context, "PREF_ALARM_SECOND"));
                newAlarm = alarm.getTime();
                // Only one day is added. A last alarm two days ago at 14:30, with now at 09:00,
                // gives yesterday at 14:30, still past, so the alarm fires at once.
                if (newAlarm < now.getTime()) newAlarm += AlarmManager.INTERVAL_DAY;
            }
            am.setRepeating(AlarmManager.RTC_WAKEUP, newAlarm, AlarmManager.INTERVAL_DAY, sender);
            Logger.debug(logTag, "Daily alarm set, next update approximately " + new Date(newAlarm + AlarmManager.INTERVAL_HOUR));
        }
    }

    public static void setCommandPollAlarm(Context context) {
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent("COMMAND_POLL"), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        // Poll every half hour
        Long lastPoll = PrefsStore.getLongPrefOrDefault(context, "PREF_LAST_COMMAND_POLL");
        // With no recorded poll, the next poll is half an hour from now.
        if (lastPoll == 0) {
            lastPoll = new Date().getTime();
        } else {
            Date lastPollTime = new Date(lastPoll);
            Calendar cal = new GregorianCalendar();
            cal.setTime(lastPollTime);
            // A last poll at exactly minute 0 or 30 is replaced by now; otherwise the next poll is
            // 30 minutes after it. For example, a poll at 10:12 gives 10:42, while one at 10:30
            // gives now plus 30 minutes.
            if (cal.get(Calendar.MINUTE) == 0 || cal.get(Calendar.MINUTE) == 30) {
                lastPoll = new Date().getTime();
            }
        }

        am.setRepeating(AlarmManager.RTC_WAKEUP, lastPoll + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, sender);
        Logger.debug(logTag, "Setting command poll, next poll approx: " + new Date(lastPoll + AlarmManager.INTERVAL_HALF_HOUR).toLocaleString());
    }

    private static void registerGcm(Context context) {
        GcmReceiver.startRegistration(context);
    }
}
