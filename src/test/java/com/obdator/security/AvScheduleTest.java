package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** S4: the scheduled scan: the daily alarm, AlarmReceiver's due check and the re-arm at boot. */
@RunWith(RobolectricTestRunner.class)
public class AvScheduleTest {
    private static final long HOUR = AlarmManager.INTERVAL_HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
        StandIns.start(app);
        LicenseManager.setSecondaryName(app, "user@example.test");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if ("DAILY_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Whether a scan command went to ScanService since the last call. */
    private boolean scanStarted() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started |= "ACTION_COMMAND_START_SCAN".equals(intent.getAction())
                    && ScanService.class.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    private boolean alarmReceived(long lastScan, String frequency) {
        prefs.edit().putLong("last_scan", lastScan).putString("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", frequency).commit();
        scanStarted();
        new AlarmReceiver().onReceive(app, new Intent("DAILY_ALARM"));
        return scanStarted();
    }

    @Test
    public void dailyAlarmReachesAlarmReceiverWhichScansAndBootReArmsIt() {
        assertTrue(ScanScheduler.startServices(app));
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        scanStarted();
        shadowOf(am).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanStarted());
        assertTrue(prefs.getLong("PREF_LAST_DAILY_ALARM", 0) > 0);

        am.cancel(alarm.operation); // a reboot drops the alarms
        assertNull(dailyAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dailyAlarm());
    }

    @Test
    public void scanIsDueAfterTheFrequencyLessFifteenMinutes() {
        long now = System.currentTimeMillis();
        assertTrue(alarmReceived(0, "168"));
        assertTrue(alarmReceived(now - 168 * HOUR + 10 * 60000, "168"));
        assertFalse(alarmReceived(now - 167 * HOUR, "168"));
        assertFalse(alarmReceived(0, "0"));
        assertTrue(alarmReceived(now - 2 * HOUR, "1"));
    }

    @Test
    public void alarmTimeIsHourlyAfterTheLastScanOrDailyAtTheStoredTime() {
        long now = System.currentTimeMillis();
        prefs.edit().putString("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", "1").putLong("last_scan", now - 10 * 60000).commit();
        ScanScheduler.setDailyAlarm(app);
        assertEquals(HOUR, dailyAlarm().interval);
        assertEquals(now - 10 * 60000 + HOUR, dailyAlarm().triggerAtTime);

        // Daily, first time: a random time of day is stored, and the first alarm is at most a day back.
        prefs.edit().putString("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY", "24").commit();
        ScanScheduler.setDailyAlarm(app);
        int hour = prefs.getInt("PREF_ALARM_HOUR", 0);
        assertTrue(hour >= 1 && hour <= 23);
        assertEquals(AlarmManager.INTERVAL_DAY, dailyAlarm().interval);
        assertTrue(dailyAlarm().triggerAtTime <= System.currentTimeMillis());
        assertTrue(dailyAlarm().triggerAtTime > now - AlarmManager.INTERVAL_DAY);

        // After today's alarm, the next one is at the stored time within the coming day.
        prefs.edit().putLong("PREF_LAST_DAILY_ALARM", now).commit();
        ScanScheduler.setDailyAlarm(app);
        assertTrue(dailyAlarm().triggerAtTime > now - 60000);
        assertTrue(dailyAlarm().triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(dailyAlarm().triggerAtTime);
        assertEquals(hour, at.get(java.util.Calendar.HOUR_OF_DAY));
    }
}
