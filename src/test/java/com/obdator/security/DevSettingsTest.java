package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdator.engine.common.LicenseType;
import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * S10 preferences and PIN, about, support tools, launchers, parental controls and the receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class DevSettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevTestSupport.reset(app);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferencesActivity page(int page) {
        Intent intent = new Intent(app, PreferencesActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    @Test
    public void eachPreferencePageShowsItsPreferences() {
        assertNotNull(page(1).getPreferenceScreen().findPreference("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY"));
        assertNotNull(page(2).getPreferenceScreen().findPreference("PREF_ONGOING_NOTIFICATION"));
        assertNotNull(page(3).getPreferenceScreen().findPreference("PREF_CALL_BLOCKING_ENABLED"));
        assertNotNull(page(5).getPreferenceScreen().findPreference("PREF_SUPPORT_COLLECT_AND_MAIL_LOGS"));
        assertNotNull(page(6).getPreferenceScreen().findPreference("PREF_SYNC_SETTINGS_USEPIN"));
        PreferencesActivity shields = page(0);
        String key = shields.getPreferenceScreen().getKey();
        assertTrue(key, key.startsWith("PREF_SCREEN_ANTIVIRUS_SHIELD_SETTINGS"));

        // the lost-device page is behind the password
        PreferencesActivity ldp = page(4);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ldp.onResult(true);
        assertEquals("PREF_SCREEN_LDP_SETTINGS", ldp.getPreferenceScreen().getKey());

        // the general page leads to parental controls and the launchers
        PreferenceScreen general = page(2).getPreferenceScreen();
        ArrayList<String> targets = new ArrayList<String>();
        for (int i = 0; i < general.getPreferenceCount(); i++) {
            Intent target = general.getPreference(i).getIntent();
            if (target != null) {
                targets.add(target.getComponent().getClassName());
            }
        }
        assertTrue(targets.contains(ParentalControlsSettingsActivity.class.getName()));
        assertTrue(targets.contains(LaunchersActivity.class.getName()));
    }

    @Test
    public void changedSettingsTakeEffectThroughTheService() {
        Robolectric.setupService(ScanService.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PreferencesActivity scheduling = page(1);
        android.preference.ListPreference frequency = (android.preference.ListPreference)
                scheduling.getPreferenceScreen().findPreference("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY");
        assertFalse(hasAlarmEvery(alarms, AlarmManager.INTERVAL_HOUR));
        // as the list dialog does when "Hourly" is picked
        assertTrue(frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "1"));
        frequency.setValue("1");
        idle();
        assertTrue(hasAlarmEvery(alarms, AlarmManager.INTERVAL_HOUR));
        assertTrue(frequency.getSummary().toString().contains("hourly"));
    }

    private static boolean hasAlarmEvery(AlarmManager alarms, long interval) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == interval) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void collectLogsGathersThemAndOffersToSend() throws Exception {
        PreferencesActivity support = page(5);
        Preference collect = support.getPreferenceScreen().findPreference("PREF_SUPPORT_COLLECT_AND_MAIL_LOGS");
        collect.getOnPreferenceClickListener().onPreferenceClick(collect);
        Intent chooser = null;
        long until = System.currentTimeMillis() + 15000;
        while (chooser == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
            chooser = shadowOf(support).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File logs = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String text = new String(Files.readAllBytes(logs.toPath()));
        assertTrue(text.contains("Package: " + app.getPackageName()));
        assertTrue(text.contains("== logcat"));
    }

    /** The text of the latest toast, plain or in the app's own toast layout. */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void enterPin(View form, String pin) {
        int[] boxes = {R.id.pinbox1, R.id.pinbox2, R.id.pinbox3, R.id.pinbox4};
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) form.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
    }

    @Test
    public void pinIsSetOnlyWhenBothEntriesMatchAndThenGuards() {
        PreferencesActivity sync = page(6);
        // no PIN yet: the PIN entry is not offered
        assertNull(sync.getPreferenceScreen().findPreference("PREF_SYNC_SETTINGS_PCODE"));

        PinDialogPreference preference = new PinDialogPreference(sync, Robolectric.buildAttributeSet().build());
        PinSyncCallback controller = new PinSyncCallback(preference);
        View form = PinEntryDialog.createView(sync, controller, 4);
        controller.setMode(controller.hasPin() ? PinMode.VERIFY : PinMode.CREATE);
        enterPin(form, "1234");
        enterPin(form, "1235");
        assertEquals(sync.getString(R.string.sync_pin_code_unchanged), latestToast());
        assertEquals("", PinEntryDialog.getStoredPinHash(app));

        enterPin(form, "1234");
        enterPin(form, "1234");
        assertEquals(sync.getString(R.string.sync_pin_code_created), latestToast());
        assertFalse(PinEntryDialog.getStoredPinHash(app).isEmpty());

        // from now on the PIN is asked for
        PinSyncCallback guard = new PinSyncCallback(preference);
        View check = PinEntryDialog.createView(sync, guard, 4);
        guard.setMode(guard.hasPin() ? PinMode.VERIFY : PinMode.CREATE);
        enterPin(check, "9999");
        assertEquals(sync.getString(R.string.sync_pin_code_incorrect), latestToast());
        enterPin(check, "1234");
        assertEquals(sync.getString(R.string.sync_pin_code_correct), latestToast());
        assertTrue(PinEntryDialog.isRecentlyVerified(app, 60000));
    }

    @Test
    public void aboutShowsTheVersionAndItsGestureOpensSupport() {
        NewAboutActivity about = Robolectric.buildActivity(NewAboutActivity.class).setup().get();
        assertFalse(about.isFinishing());
        assertFalse(((TextView) about.findViewById(R.id.aboutVersionText)).getText().toString().isEmpty());
        assertFalse(((TextView) about.findViewById(R.id.aboutProductText)).getText().toString().isEmpty());
        about.findViewById(R.id.aboutPrivacyPolicyLink).performClick();
        assertEquals(about.getString(R.string.account_creation_privacy_policy_url),
                shadowOf(about).getNextStartedActivity().getDataString());

        // a "Z" drawn a little off the one stored in res/raw/gestures
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        long t = 0;
        float[][] corners = {{0, 0}, {200, 0}, {0, 200}, {200, 200}};
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 10; i++) {
                float x = corners[c][0] + (corners[c + 1][0] - corners[c][0]) * i / 10f;
                float y = corners[c][1] + (corners[c + 1][1] - corners[c][1]) * i / 10f + (i % 2) * 4;
                points.add(new GesturePoint(x, y, t += 10));
            }
        }
        points.add(new GesturePoint(200, 200, t + 10));
        Gesture z = new Gesture();
        z.addStroke(new GestureStroke(points));
        new AboutGestureListener(about).onGesturePerformed(null, z);
        assertEquals(SupportActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    private void saveInDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void supportToolsChangeWhatTheyName() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        PrefsStore.setLongPref(app, "last_scan", 1234L);
        support.findViewById(R.id.supportResetLastScan).performClick();
        assertFalse(PrefsStore.hasPref(app, "last_scan"));

        String keycode = LicenseManager.getLicenseKey(app);
        support.findViewById(R.id.supportSetLicenseServerHost).performClick();
        saveInDialog("http://127.0.0.1:9");
        assertEquals(keycode, LicenseManager.getLicenseKey(app));
        assertTrue(String.valueOf(LicenseManager.getLicenseServerHost(app)).contains("127.0.0.1"));

        support.findViewById(R.id.supportSetMobilePortal).performClick();
        saveInDialog("127.0.0.1:9");
        assertEquals("127.0.0.1:9", PasswordManager.getMobilePortalHost(app));

        support.findViewById(R.id.supportSetDeviceID).performClick();
        saveInDialog("device-under-test");
        assertEquals("device-under-test", LicenseManager.getAccountName(app));
        support.findViewById(R.id.supportResetDeviceID).performClick();
        assertFalse("device-under-test".equals(LicenseManager.getAccountName(app)));

        shadowOf(app).clearStartedServices();
        support.findViewById(R.id.supportForceLicenseCheck).performClick();
        assertEquals("ACTION_LICENSE_CHECK", shadowOf(app).getNextStartedService().getAction());

        // device admin: asked for when off, removed when on
        support.findViewById(R.id.supportToggleDeviceAdmin).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(support).getNextStartedActivity().getAction());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(DevTestSupport.admin(app));
        support.findViewById(R.id.supportToggleDeviceAdmin).performClick();
        assertFalse(DeviceAdminUtils.isDeviceAdminActive(app));

        Button https = (Button) support.findViewById(R.id.supportTogglePortalHTTPS);
        boolean before = PasswordManager.isHttps();
        https.performClick();
        assertEquals(!before, PasswordManager.isHttps());
        assertEquals(support.getString(before ? R.string.support_toggle_portal_https_on : R.string.support_toggle_portal_https_off),
                https.getText().toString());
        https.performClick();
        assertEquals(before, PasswordManager.isHttps());

        // the vault server tools belong to Complete
        boolean complete = LicenseManager.getLicenseType(app) == LicenseType.Complete;
        assertEquals(complete ? View.VISIBLE : View.GONE, support.findViewById(R.id.supportSetLPServer).getVisibility());
        support.showLpServerDialog();
        saveInDialog("http://127.0.0.1:8/");
        assertEquals("http://127.0.0.1:8/", PrefsStore.getStringPrefOrDefault(app, "PREF_LP_SVR"));
        support.resetLpServer();
        assertFalse(PrefsStore.hasPref(app, "PREF_LP_SVR"));
    }

    @Test
    public void launchersAreCopiedAndHandedToTheInstaller() {
        LaunchersActivity launchers = Robolectric.buildActivity(LaunchersActivity.class).setup().get();
        launchers.findViewById(R.id.installButton).performClick();
        Intent first = shadowOf(launchers).getNextStartedActivity();
        Intent second = shadowOf(launchers).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", first.getType());
        java.util.Set<String> names = new java.util.HashSet<String>();
        names.add(first.getData().getLastPathSegment());
        names.add(second.getData().getLastPathSegment());
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(
                "WebrootSecurityLauncherSync.apk", "WebrootSecurityLauncherWeb.apk")), names);
        assertTrue(new File(first.getData().getPath()).length() > 0);
        assertTrue(launchers.isFinishing());
    }

    @Test
    public void parentalControlsSwitchNeedsThePassword() {
        ParentalControlsSettingsActivity parental = Robolectric.buildActivity(ParentalControlsSettingsActivity.class).setup().get();
        Button toggle = (Button) parental.findViewById(R.id.toggleParentalControlsButton);
        assertEquals(parental.getString(R.string.turn_on), toggle.getText().toString());
        toggle.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        parental.onResult(false);
        assertFalse(PrefsStore.getBooleanPref(app, "PREF_PARENTAL_CONTROLS_ENABLED", false));
        parental.onResult(true);
        assertTrue(PrefsStore.getBooleanPref(app, "PREF_PARENTAL_CONTROLS_ENABLED", false));
        assertEquals(parental.getString(R.string.turn_off), toggle.getText().toString());
    }

    @Test
    public void bootAndUpgradeReceiversRunTheirSteps() {
        new PostBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();

        // another package replaced: nothing happens
        new WebrootSecurityUpgradedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertNull(shadowOf(app).getNextStartedService());
        PrefsStore.setBooleanPref(app, "PREV_LOST_DEVICE_PWD_PROTECT", true);
        new WebrootSecurityUpgradedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertNotNull(shadowOf(app).getNextStartedService());
        assertFalse(PrefsStore.getBooleanPrefOrDefault(app, "PREV_LOST_DEVICE_PWD_PROTECT"));
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "PREF_LOST_DEVICE_PWD_PROTECT_IGNORED"));
        assertTrue(PrefsStore.getBooleanPref(app, "PREF_SHIELDS_INSTALL", false));
    }

    @Test
    public void singleInstallCheckAnswersOtherAppsAndRemovesItself() {
        Intent check = new Intent("SECURITY_ALREADY_INSTALLED").putExtra("originator", "com.example.othersecurity");
        final String[] answer = new String[1];
        app.sendOrderedBroadcast(check, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = getResultData();
            }
        }, null, 0, null, null);
        idle();
        assertEquals(app.getPackageName(), answer[0]);

        app.sendOrderedBroadcast(new Intent("ACTION_REMOVE_SELF").putExtra("package", app.getPackageName()), null);
        idle();
        Intent removal = shadowOf(app).getNextStartedActivity();
        assertNotNull(removal);
        assertTrue(Intent.ACTION_DELETE.equals(removal.getAction())
                || MainActivity.class.getName().equals(removal.getComponent().getClassName()));
    }

    @Test
    public void upgradeExportsTheListedDataAndImportsIt() throws Exception {
        BlockListStore.addEntry(app, "Spammer", "+12025550123");
        LdpLog.addEntry(app, 1, "SIMCARDLOCK");
        byte[] blockList = Files.readAllBytes(new File(app.getFilesDir(), "BlockList").toPath());
        byte[] ldpLog = Files.readAllBytes(new File(app.getFilesDir(), "LDPLog").toPath());

        UpgradeReceiver receiver = new UpgradeReceiver(app);
        app.registerReceiver(receiver, new IntentFilter("EXPORT_UPGRADE_DATA"));
        app.sendBroadcast(new Intent("EXPORT_UPGRADE_DATA"));
        idle();
        File temp = new File(UpgradeReceiver.tempDir);
        assertTrue(new File(temp, "BlockList").exists());
        assertTrue(new File(temp, "LDPLog").exists());

        // the new edition imports what the old one exported
        new File(app.getFilesDir(), "BlockList").delete();
        new File(app.getFilesDir(), "LDPLog").delete();
        UpgradeReceiver.importPending = true;
        UpgradeReceiver.importComplete = false;
        app.sendBroadcast(new Intent("EXPORT_UPGRADE_DATA"));
        idle();
        app.sendBroadcast(new Intent("EXPORT_UPGRADE_DATA"));
        idle();
        long until = System.currentTimeMillis() + 10000;
        while (!UpgradeReceiver.importComplete && System.currentTimeMillis() < until) {
            Thread.yield();
        }
        assertTrue(UpgradeReceiver.importComplete);
        assertEquals(new String(blockList), new String(Files.readAllBytes(new File(app.getFilesDir(), "BlockList").toPath())));
        assertEquals(new String(ldpLog), new String(Files.readAllBytes(new File(app.getFilesDir(), "LDPLog").toPath())));
        app.unregisterReceiver(receiver);
    }
}
