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
import android.os.Looper;

import com.obdator.engine.DefinitionCategoryEnum;
import com.obdator.engine.common.LicenseManagerBase;
import com.obdator.standins.PortalServer;
import com.obdator.standins.StandIns;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * S3: the portal message queue (batches, retries, result codes), settings, alerts, activity
 * reports, the command poll, push messages and the device check-in, against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecPortalTest {

    private static final String EMAIL = "owner@example.test";

    private Application app;
    private PortalServer portal;
    private PortalServer.Device device;

    @Before
    public void setUp() throws Exception {
        SecTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        portal = StandIns.portal();
        portal.reset();
        // An account set up on this device and on the portal, as account creation leaves it.
        LicenseManager.saveCredentials(app, EMAIL, "secret123");
        portal.addAccount(EMAIL, LicenseManagerBase.computePassId(EMAIL, "secret123"), null);
        device = portal.addDevice(LicenseManager.getAccountName(app), EMAIL);
        PrefsStore.setBooleanPref(app, "PREF_MOBILE_PORTAL_SETUP_COMPLETE", true);
        SecTestSupport.portalQueueReady(app);
    }

    /** Leaves no state of this test to the next one (the stand-ins keep running). */
    @After
    public void tearDown() {
        SecTestSupport.reset();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // the condition is asked once per pass: it may take what it waits for
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out; portal calls " + portal.calls() + ", queued " + pending(), met);
    }

    private static long pending() {
        return MobilePortalMessageQueue.messageStore.countAll();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm retryAlarm() {
        return alarm("PROCESS_QUEUE_ALARM");
    }

    @Test
    public void aChangedSettingReachesThePortal() throws Exception {
        PrefsStore.setBooleanPref(app, "PREF_SHIELDS_INSTALL", false);
        SettingsReporter.reportSettingByPref(app, "PREF_SHIELDS_INSTALL");
        waitFor(() -> "0".equals(device.settings.get("3")));
        waitFor(() -> pending() == 0);
    }

    @Test
    public void messagesQueuedWhileThePortalIsDownGoAsOneBatchInOrder() throws Exception {
        portal.setDown(true);
        for (int id : new int[] {3, 4, 5, 6, 7, 9}) {
            SettingsReporter.reportBooleanSetting(app, id, id % 2 == 0);
        }
        waitFor(() -> pending() == 6 && retryAlarm() != null);
        portal.setDown(false);
        int callsBefore = portal.calls().size();
        retryAlarm().operation.send();
        waitFor(() -> device.settingChanges.size() == 6);
        assertEquals(Arrays.asList("3=0", "4=1", "5=0", "6=1", "7=0", "9=0"), device.settingChanges);
        assertEquals("send-batch", portal.calls().get(callsBefore));
        waitFor(() -> pending() == 0);
    }

    @Test
    public void whileThePortalIsDownMessagesWaitAndTheRetryAlarmBacksOff() throws Exception {
        portal.setDown(true);
        SettingsReporter.reportBooleanSetting(app, 3, false);
        waitFor(() -> retryAlarm() != null);
        assertEquals(1, pending());
        ShadowAlarmManager.ScheduledAlarm alarm = retryAlarm();
        assertEquals(30000L, alarm.interval);
        assertEquals("PROCESS_QUEUE_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

        // The alarm fires while the portal is still down: the delay doubles.
        alarm.operation.send();
        waitFor(() -> retryAlarm() != null && retryAlarm().interval == 60000L);
        assertEquals(1, pending());

        portal.setDown(false);
        retryAlarm().operation.send();
        waitFor(() -> pending() == 0);
        assertEquals("0", device.settings.get("3"));
    }

    @Test
    public void anInvalidLogonDisablesThePortalAndKeepsTheMessage() throws Exception {
        portal.account(EMAIL).passwordHash = LicenseManagerBase.computePassId(EMAIL, "changed99");
        SettingsReporter.reportBooleanSetting(app, 3, false);
        waitFor(() -> !PasswordManager.isPortalEnabled());
        assertTrue(pending() >= 1);
        assertFalse("0".equals(device.settings.get("3")));

        // The password entered again (the gate) enables the portal, which flushes the queue.
        portal.account(EMAIL).passwordHash = LicenseManagerBase.computePassId(EMAIL, "secret123");
        PasswordManager.setPortalEnabled(app, true);
        waitFor(() -> "0".equals(device.settings.get("3")));
    }

    @Test
    public void alertsAreAddedWithThePortalsIdRemovedAndRemovedAll() throws Exception {
        AlertManager.addAlert(app, 1, "Install Shield disabled", null);
        waitFor(() -> AlertManager.getAlert(app, 1).getAlertId() != -1);
        int alertId = AlertManager.getAlert(app, 1).getAlertId();
        assertEquals(Integer.valueOf(2), device.alerts.get(alertId));

        AlertManager.removeAlert(app, 1);
        waitFor(() -> AlertManager.getAlert(app, 1).getAlertId() == -1);
        assertFalse(device.alerts.containsKey(alertId));

        AlertManager.addAlert(app, 2, "Execution Shield disabled", null);
        AlertManager.addAlert(app, 3, "File System Shield disabled", null);
        waitFor(() -> device.alerts.size() == 2);
        PasswordManager.removeAllAlerts(app);
        waitFor(() -> device.alerts.isEmpty());
    }

    @Test
    public void aShieldSwitchedOffRaisesItsAlertOnThePortal() throws Exception {
        PrefsStore.setBooleanPref(app, "PREF_SHIELDS_INSTALL", false);
        // What AlertManager.scheduleUpdate runs on its own thread.
        new AlertUpdateTask(app).run();
        waitFor(() -> device.alerts.containsValue(2));
    }

    @Test
    public void activityReportsCarryTheirFields() throws Exception {
        ActivityReporter.logThreatDetected(app, "Bad App", "/data/app/com.example.bad.apk", DefinitionCategoryEnum.Trojan);
        waitFor(() -> device.activities.size() == 1);
        JSONObject activity = device.activities.get(0);
        assertTrue(activity.has("activityTypeId"));
        assertTrue(activity.has("activityDate"));
        assertTrue(activity.getString("activityAdditionalParameters").contains("Bad App"));
    }

    @Test
    public void theCommandPollAlarmFetchesDispatchesAndAcknowledgesCommands() throws Exception {
        String first = portal.queueCommand(device.id, 1, "", "locate");
        String second = portal.queueCommand(device.id, 3, "", "lock");
        ScanScheduler.setCommandPollAlarm(app);
        ShadowAlarmManager.ScheduledAlarm poll = alarm("COMMAND_POLL");
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, poll.interval);
        // the service start the application object asked for is not the poll's
        shadowOf(app).clearStartedServices();
        poll.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals("ACTION_COMMAND_POLL", started[0].getAction());
        assertEquals(ScanService.class.getName(), started[0].getComponent().getClassName());

        Robolectric.buildService(ScanService.class, started[0]).create().startCommand(0, 1);
        waitFor(() -> device.acknowledged.size() == 2);
        assertTrue(device.acknowledged.containsAll(Arrays.asList(first, second)));
        assertTrue(device.commands.isEmpty());
    }

    @Test
    public void pushRegistrationIsReportedAndMessagesPollOrGoToTheCommandParser() throws Exception {
        GcmReceiver receiver = new GcmReceiver();
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "push-id-1"));
        assertEquals("push-id-1", PrefsStore.getStringPrefOrDefault(app, "PREF_GCM_REGISTRATION_ID"));
        waitFor(() -> "push-id-1".equals(device.settings.get("19")));

        shadowOf(app).clearStartedServices();
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "3 lock now"));
        assertNull(shadowOf(app).getNextStartedService());
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "poll"));
        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_COMMAND_POLL", poll.getAction());
    }

    @Test
    public void theDeviceChecksInAfterAnUpgrade() throws Exception {
        new UpgradeRunnable(null, app).run();
        waitFor(() -> device.checkIns.size() == 1);
        assertEquals("30000000", device.checkIns.get(0).getString("installedProductCode"));
    }
}
