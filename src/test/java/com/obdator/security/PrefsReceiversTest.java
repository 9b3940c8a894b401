package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.obdator.engine.ProtectionIntentService;
import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

/**
 * S10: boot, this package replaced, the single-install check between editions and the upgrade
 * export/import.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = SecTestSupport.setUpApp();
    }

    private void signIn() throws Exception {
        SecTestSupport.signInToPortal(app, "prefs-receivers");
        assertTrue(LicenseManager.hasAccount(app));
    }

    private boolean alarmSet(String action) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootStartsTheServiceAndReArmsTheSchedule() throws Exception {
        // as after a reboot: no alarms (the application object may have set them from an older
        // test's settings)
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(PendingIntent.getBroadcast(app, 0, new Intent("DAILY_ALARM"), 0));
        ScanScheduler.cancelCommandPoll(app);
        new PostBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(alarmSet("DAILY_ALARM"));

        signIn();
        new PostBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmSet("DAILY_ALARM"));
        assertTrue(alarmSet("COMMAND_POLL"));
    }

    @Test
    public void thisPackageReplacedRunsTheUpgradeStepsAndChecksIn() throws Exception {
        signIn();
        int before = StandIns.portal().calls().size();
        shadowOf(app).clearStartedServices();
        new WebrootSecurityUpgradedReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertNull(shadowOf(app).getNextStartedService());

        PrefsStore.setBooleanPref(app, "PREV_LOST_DEVICE_PWD_PROTECT", true);
        ProtectionIntentService.setDialerEnabled(app, false);
        new WebrootSecurityUpgradedReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(ScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(PrefsStore.getBooleanPrefOrDefault(app, "PREV_LOST_DEVICE_PWD_PROTECT"));
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_LOST_DEVICE_PWD_PROTECT_IGNORED"));
        // missing shields get their default, a shield switched off stays off
        assertTrue(PrefsStore.getBooleanPref(app, "PREF_SHIELDS_INSTALL", false));
        assertFalse(ProtectionIntentService.isDialerEnabled(app));

        long until = System.currentTimeMillis() + 10000;
        while (!StandIns.portal().calls().subList(before, StandIns.portal().calls().size()).contains("device-check-in")
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(StandIns.portal().calls().subList(before, StandIns.portal().calls().size()).contains("device-check-in"));
    }

    @Test
    public void singleInstallCheckAnswersOtherEditionsAndRemovesItselfOnRequest() {
        final String[] answer = new String[1];
        BroadcastReceiver result = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = getResultData();
            }
        };
        app.sendOrderedBroadcast(new Intent("SECURITY_ALREADY_INSTALLED").putExtra("originator", "com.example.otheredition"),
                null, result, null, 0, null, null);
        idle();
        assertEquals(app.getPackageName(), answer[0]);

        // a request for another package is not for this one
        app.sendOrderedBroadcast(new Intent("ACTION_REMOVE_SELF").putExtra("package", "com.example.otheredition"), null);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // without an account the uninstaller opens for this package
        app.sendOrderedBroadcast(new Intent("ACTION_REMOVE_SELF").putExtra("package", app.getPackageName()), null);
        idle();
        Intent removal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, removal.getAction());
        assertEquals(app.getPackageName(), removal.getData().getSchemeSpecificPart());
    }

    @Test
    public void upgradeExportsTheListedDataAndImportsIt() throws Exception {
        BlockListStore.addEntry(app, "Spammer", "+12025550123");
        LdpLog.addEntry(app, 1, "SIMCARDLOCK");
        PrefsStore.setStringPref(app, "PREF_MOBILE_PORTAL_HOST", "127.0.0.1:1");
        byte[] blockList = Files.readAllBytes(new File(app.getFilesDir(), "BlockList").toPath());
        byte[] ldpLog = Files.readAllBytes(new File(app.getFilesDir(), "LDPLog").toPath());

        // the old edition exports when another edition asks for the data (a new process: no
        // request seen yet)
        java.lang.reflect.Field seen = UpgradeReceiver.class.getDeclaredField("receiveCount");
        seen.setAccessible(true);
        seen.set(null, 0);
        UpgradeReceiver.importPending = false;
        UpgradeReceiver receiver = new UpgradeReceiver(app);
        app.registerReceiver(receiver, new IntentFilter("EXPORT_UPGRADE_DATA"));
        app.sendBroadcast(new Intent("EXPORT_UPGRADE_DATA"));
        idle();
        File temp = new File(UpgradeReceiver.tempDir);
        assertTrue(new File(temp, "BlockList").exists());
        assertTrue(new File(temp, "LDPLog").exists());
        assertTrue(new File(temp, "preferences.xml").exists());
        // kept encrypted while on shared storage
        assertFalse(new String(Files.readAllBytes(new File(temp, "BlockList").toPath())).contains("12025550123"));

        // the new edition, waiting for an import, takes it in on the second request it sees
        new File(app.getFilesDir(), "BlockList").delete();
        new File(app.getFilesDir(), "LDPLog").delete();
        PrefsStore.removePref(app, "PREF_MOBILE_PORTAL_HOST");
        UpgradeReceiver.importPending = true;
        UpgradeReceiver.importComplete = false;
        app.sendBroadcast(new Intent("EXPORT_UPGRADE_DATA"));
        idle();
        app.sendBroadcast(new Intent("EXPORT_UPGRADE_DATA"));
        idle();
        long until = System.currentTimeMillis() + 10000;
        while (!UpgradeReceiver.importComplete && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(UpgradeReceiver.importComplete);
        assertFalse(UpgradeReceiver.importPending);
        app.unregisterReceiver(receiver);
        assertEquals(new String(blockList), new String(Files.readAllBytes(new File(app.getFilesDir(), "BlockList").toPath())));
        assertEquals(new String(ldpLog), new String(Files.readAllBytes(new File(app.getFilesDir(), "LDPLog").toPath())));
        assertFalse(new File(temp, "BlockList").exists());
        assertEquals("127.0.0.1:1", PrefsStore.getStringPref(app, "PREF_MOBILE_PORTAL_HOST", ""));
        // the imported install goes through setup again as an upgrade
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_UPGRADE"));
        assertFalse(PrefsStore.getBooleanPrefOrDefault(app, "PREF_CONFIGURATOR_COMPLETE"));
    }
}
