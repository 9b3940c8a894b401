package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * S7 lost-device protection: the LDP screen and log, remote commands, the lock screen, SIM watch
 * and the device-admin receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class DevLdpTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevTestSupport.reset(app);
    }

    private static String commandData(String pin) {
        return Base64.encodeToString(("lock&pin=" + pin).getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void aCommandThatStartsWithItsPinKeepsThePin() {
        PrefsStore.setStringPref(app, "PREF_COMMAND_DATA", Base64.encodeToString("pin=4321".getBytes(), Base64.NO_WRAP));
        assertEquals("4321", PasswordManager.getCommandPin(app));
    }

    @Test
    public void ldpScreenTogglesApplyOnlyAfterThePasswordAndLeadToAdmin() {
        NewLdpActivity ldp = Robolectric.buildActivity(NewLdpActivity.class).setup().get();
        assertFalse(ldp.shieldsToggle.isChecked());

        // a tap only asks for the password
        ldp.shieldsToggle.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertFalse(PrefsStore.getBooleanPrefOrDefault(app, "PREF_SHIELDS_LOST_PHONE"));

        // the password check reports back with the shield's request code
        new PasswordCheckTask(ldp, false, new ResultCallbackAdapter(ldp, 12345)).applyResult(true);
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_SHIELDS_LOST_PHONE"));
        // no device admin: the LDP configurator takes over
        Intent next = shadowOf(ldp).getNextStartedActivity();
        assertEquals(ConfiguratorLdpScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ldp", false));
        assertTrue(ldp.isFinishing());

        // verified a moment ago: the SIM watch toggle applies at once and asks for device admin
        NewLdpActivity again = Robolectric.buildActivity(NewLdpActivity.class).setup().get();
        again.simCardToggle.performClick();
        Intent admin = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertFalse(PrefsStore.getBooleanPrefOrDefault(app, "PREF_LOST_DEVICE_WATCH_SIMCARD"));
        shadowOf(again).receiveResult(admin, Activity.RESULT_OK, null);
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_LOST_DEVICE_WATCH_SIMCARD"));

        // the log button
        ((Button) again.findViewById(R.id.ldpButtonBar).findViewById(R.id.buttonBarButton1)).performClick();
        assertEquals(LDPLogActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ldpLogListsTheEntriesNewestFirstAndClears() {
        LdpLog.addEntry(app, 1, "+12025550123");
        LdpLog.addEntry(app, 9, "not listed");
        LdpLog.addEntry(app, 1, "SIMCARDLOCK");
        ActivityController<LDPLogActivity> controller = Robolectric.buildActivity(LDPLogActivity.class).setup();
        LDPLogActivity log = controller.get();
        ListView list = (ListView) log.findViewById(R.id.threatListView);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(log.getString(R.string.ldp_log_sim_card_lock),
                ((TextView) first.findViewById(R.id.blockEntryPhone)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(log.getString(R.string.ldp_log_lock),
                ((TextView) second.findViewById(R.id.blockEntryName)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.blockEntryPhone)).getText().toString().contains("202"));

        assertTrue(shadowOf(log).clickMenuItem(1));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, log.findViewById(R.id.threatEmptyText).getVisibility());
        assertEquals(0, LdpLog.getEntryCount(app));
    }

    @Test
    public void portalCommandsRunThroughTheServiceAndAreLogged() throws Exception {
        // the service watches the lock, scream and wipe flags (it turns LDP off while no admin)
        Robolectric.setupService(ScanService.class);
        PrefsStore.setBooleanPref(app, "PREF_SHIELDS_LOST_PHONE", true);
        Handler handler = new Handler(Looper.getMainLooper());
        ShadowApplication shadowApp = shadowOf(app);

        // lock: the lock screen comes up over everything
        new LdpCommandHandler().dispatchCommand(app, 3, "job-3", commandData("4321"), "", "", handler);
        idle();
        assertTrue(PrefsStore.getBooleanPref(app, "ild", false));
        assertEquals(LockDownActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals("4321", PasswordManager.getCommandPin(app));
        assertEquals(1, LdpLog.getEntryType(app, 0));
        assertEquals(app.getString(R.string.sms_receiver_message_portal_initiated), LdpLog.getEntryPhone(app, 0));

        // lock-screen message
        new LdpCommandHandler().dispatchCommand(app, 5, "job-5", "", "Please call 555 0100", "", handler);
        idle();
        assertEquals("Please call 555 0100", PrefsStore.getStringPref(app, "PREF_LOST_DEVICE_SMS_TEXT", ""));
        assertEquals(2, LdpLog.getEntryCount(app));

        // scream: the placeholder sound plays at full volume while the device is locked
        AtomicReference<android.media.MediaPlayer> created = new AtomicReference<android.media.MediaPlayer>();
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> { created.set(mp); player.set(shadow); });
        new LdpCommandHandler().dispatchCommand(app, 2, "job-2", "", "", "", handler);
        idle();
        long until = System.currentTimeMillis() + 10000;
        while ((player.get() == null || player.get().getState() != ShadowMediaPlayer.State.STARTED)
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
        assertTrue(created.get().isLooping());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, LdpLog.getEntryType(app, 2));
        // unlocking ends it
        PrefsStore.setBooleanPref(app, "ild", false);
        until = System.currentTimeMillis() + 10000;
        while (player.get().getState() != ShadowMediaPlayer.State.END && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(ShadowMediaPlayer.State.END, player.get().getState());

        // an ordered wipe reaches DevicePolicyManager.wipeData through the service
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);
        shadowDpm.setActiveAdmin(DevTestSupport.admin(app));
        PrefsStore.setBooleanPref(app, "rw", true);
        until = System.currentTimeMillis() + 10000;
        while (shadowDpm.getWipeCalledTimes() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(1, shadowDpm.getWipeCalledTimes());
        assertTrue(PrefsStore.getBooleanPref(app, "ild", false));

        // with the feature off nothing runs
        PrefsStore.setBooleanPref(app, "PREF_SHIELDS_LOST_PHONE", false);
        new LdpCommandHandler().dispatchCommand(app, 3, "job-6", "", "", "", handler);
        assertEquals(3, LdpLog.getEntryCount(app));
    }

    @Test
    public void locateFindsAFixAndAnswersBySms() throws Exception {
        PrefsStore.setBooleanPref(app, "PREF_SHIELDS_LOST_PHONE", true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Handler handler = new Handler(Looper.getMainLooper());
        LocationFinder finder = new LocationFinder(app, "+12025550123", "job-1", handler);
        Thread thread = new Thread(finder);
        thread.start();
        // the finder asks for updates on the handler's thread
        long until = System.currentTimeMillis() + 15000;
        while (shadowOf(lm).getLocationUpdateListeners().isEmpty() && System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(20);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6062);
        fix.setLongitude(-122.3321);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        idle();
        thread.join(15000);
        assertFalse(thread.isAlive());
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+12025550123", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains("47.6") && sms.getText().contains("-122.3"));
    }

    @Test
    public void smsCommandParserBranches() {
        LdpCommandHandler handler = new LdpCommandHandler();
        String id = new String(new char[128]).replace('\0', 'a');
        assertFalse(handler.parseSmsMessage(app, null, ""));
        assertFalse(handler.parseSmsMessage(app, "1 a", ""));
        assertFalse(handler.parseSmsMessage(app, "7 " + id, ""));
        // a known command too short to carry the id
        assertFalse(handler.parseSmsMessage(app, "3 " + id.substring(10), ""));
        // recognised while the feature is off: reported as handled, nothing checked
        assertTrue(handler.parseSmsMessage(app, "  3 " + id.toUpperCase() + "  ", ""));
        assertEquals(id, handler.commandId);
        assertTrue(handler.handleSmsMessage(app, "1 " + id));
        // a wrong id never starts the command poll
        handler.onResult(false);
        assertFalse(handler.parseSmsMessage(app, "hello there", ""));
        assertFalse(handler.commandReceived);
    }

    @Test
    public void lockScreenUnlocksOnlyWithTheRightPin() {
        // a lock without an account is dropped as stale
        LicenseManager.setAccountEmail(app, "owner@mobile.example");
        PrefsStore.setBooleanPref(app, "ild", true);
        PrefsStore.setStringPref(app, "PREF_LOST_DEVICE_SMS_TEXT", "Reward if found");
        PrefsStore.setStringPref(app, "PREF_COMMAND_DATA", commandData("4321"));
        PrefsStore.setBooleanPref(app, "PREF_DEV_ADMIN_TEMP_PASSWORD", true);
        LockDownActivity lock = Robolectric.buildActivity(LockDownActivity.class).setup().get();
        assertFalse(lock.isFinishing());
        assertEquals("Reward if found", ((TextView) lock.findViewById(R.id.LockMessageText)).getText().toString());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.LockMessageLayout).getVisibility());
        assertEquals(lock.getString(R.string.lockdown_line_pin), ((TextView) lock.findViewById(R.id.StatusLine1Text)).getText().toString());
        // keys are swallowed while locked
        assertTrue(lock.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));

        // forgot password: shown while the temporary password is set
        Button forgot = (Button) lock.findViewById(R.id.Button2);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        assertEquals(lock.getString(R.string.lockdown_forgot_password_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // emergency dial
        lock.findViewById(R.id.btnEmergency).performClick();
        Intent dial = shadowOf(lock).getNextStartedActivityForResult().intent;
        assertEquals("com.android.phone/.EmergencyDialer", dial.getComponent().flattenToShortString());

        // a wrong PIN keeps the lock
        lock.findViewById(R.id.Button1).performClick();
        enterInDialog("1111");
        assertEquals(lock.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsStore.getBooleanPref(app, "ild", false));
        assertFalse(lock.isFinishing());

        lock.findViewById(R.id.Button1).performClick();
        enterInDialog("4321");
        assertFalse(PrefsStore.getBooleanPref(app, "ild", false));
        assertEquals("", PrefsStore.getStringPref(app, "PREF_LOST_DEVICE_SMS_TEXT", ""));
        assertFalse(PrefsStore.hasPref(app, "PREF_COMMAND_DATA"));
        assertTrue(lock.isFinishing());
    }

    private static void enterInDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void simWatchLocksTheDeviceWhenTheSimChanges() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(DevTestSupport.admin(app));

        // the first reading is only recorded
        shadowOf(tm).setSimSerialNumber("89014100000000000001");
        new SimCardChecker(app).run();
        assertEquals("89014100000000000001", PrefsStore.getStringPref(app, "PREF_LOST_DEVICE_SIMCARD_SN", ""));
        assertFalse(PrefsStore.getBooleanPref(app, "ild", false));

        // a new SIM with the watch off: recorded, no lock
        shadowOf(tm).setSimSerialNumber("89014100000000000002");
        new SimCardChecker(app).run();
        assertFalse(PrefsStore.getBooleanPref(app, "ild", false));

        // with the watch on: locked and logged
        PrefsStore.setBooleanPref(app, "PREF_LOST_DEVICE_WATCH_SIMCARD", true);
        shadowOf(tm).setSimSerialNumber("89014100000000000003");
        new SimCardChecker(app).run();
        assertTrue(PrefsStore.getBooleanPref(app, "ild", false));
        assertEquals("SIMCARDLOCK", LdpLog.getEntryPhone(app, 0));
        assertEquals("89014100000000000003", PrefsStore.getStringPref(app, "PREF_LOST_DEVICE_SIMCARD_SN", ""));
    }

    @Test
    public void deviceAdminReceiverMirrorsTheStateAndGuardsSettings() {
        WrDeviceAdminReceiver receiver = new WrDeviceAdminReceiver();
        receiver.onEnabled(app, new Intent());
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_DEVICE_ADMINISTRATION_ENABLED"));

        PrefsStore.setBooleanPref(app, "PREF_SHIELDS_LOST_PHONE", true);
        receiver.onDisabled(app, new Intent());
        assertFalse(PrefsStore.getBooleanPrefOrDefault(app, "PREF_DEVICE_ADMINISTRATION_ENABLED"));
        assertFalse(PrefsStore.getBooleanPrefOrDefault(app, "PREF_SHIELDS_LOST_PHONE"));

        // a failed device password during the settings lockdown brings up the settings lock
        PrefsStore.setBooleanPref(app, "PREF_DEV_ADMIN_IN_SETTINGS_LOCKDOWN", true);
        receiver.onPasswordFailed(app, new Intent());
        Intent block = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsBlockActivity.class.getName(), block.getComponent().getClassName());
        assertFalse(block.hasExtra("FACTORY_RESET"));
        SettingsBlockActivity settingsLock = Robolectric.buildActivity(SettingsBlockActivity.class, block).setup().get();
        assertEquals(View.GONE, settingsLock.findViewById(R.id.Checkbox1).getVisibility());
        settingsLock.findViewById(R.id.Button1).performClick();
        assertTrue(settingsLock.lockdownPending);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        settingsLock.onResult(true);
        assertTrue(settingsLock.isFinishing());

        // a successful device password ends the lock
        PrefsStore.setBooleanPref(app, "ild", true);
        receiver.onPasswordSucceeded(app, new Intent());
        assertFalse(PrefsStore.getBooleanPref(app, "ild", false));
    }
}
