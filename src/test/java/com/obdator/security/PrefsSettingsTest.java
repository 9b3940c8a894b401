package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.obdator.engine.ProtectionIntentService;
import com.obdator.security.complete.R;
import com.obdator.standins.PortalServer;
import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * S10: the preference pages, what a changed setting sets going, "collect logs" and the sync PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsSettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = SecTestSupport.setUpApp();
        PinEntryDialog.storePinHash(app, null);
    }

    private PreferencesActivity page(int page) {
        Intent intent = new Intent(app, PreferencesActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    private static String key(PreferencesActivity activity) {
        return activity.getPreferenceScreen().getKey();
    }

    @Test
    public void eachPageShowsItsPreferencesAndTheLostDevicePageNeedsThePassword() {
        // the lost-device page asks for the password, again after a wrong one; cancel closes it
        PreferencesActivity ldp = page(4);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(password.isShowing());
        ldp.onResult(false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != password && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ldp.onResult(true);
        assertEquals("PREF_SCREEN_LDP_SETTINGS", key(ldp));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(ldp.isFinishing());

        // unlicensed: the basic shields
        assertEquals("PREF_SCREEN_ANTIVIRUS_SHIELD_SETTINGS", key(page(0)));
        assertNotNull(page(1).findPreference("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY"));
        assertEquals("PREF_SCREEN_CALL_BLOCKING_SETTINGS", key(page(3)));
        assertEquals("PREF_SCREEN_SUPPORT_OPTIONS", key(page(5)));
        assertEquals("PREF_SCREEN_SYNC_SETTINGS", key(page(6)));
        assertTrue(page(9).isFinishing());

        // the general page is where parental controls and the launchers are reached
        PreferencesActivity generalPage = page(2);
        assertEquals("PREF_SCREEN_GENERAL", key(generalPage));
        PreferenceScreen general = generalPage.getPreferenceScreen();
        List<String> targets = new ArrayList<String>();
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
    public void changedScheduleAndShieldTakeEffectThroughTheService() throws Exception {
        // a device signed in to the portal (its stand-in)
        SecTestSupport.signInToPortal(app, "prefs-settings");
        PasswordManager.createAccount(app, null, null);
        PortalServer.Device device = StandIns.portal().device(LicenseManager.getAccountName(app));
        Robolectric.setupService(ScanService.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PreferencesActivity scheduling = page(1);
        ListPreference frequency = (ListPreference) scheduling.findPreference("PREF_SCAN_OPTIONS_SCHEDULED_SCAN_FREQUENCY");
        frequency.setValue("1");
        idle();
        boolean hourly = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            hourly |= alarm.getIntervalMs() == AlarmManager.INTERVAL_HOUR
                    && "DAILY_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(hourly);
        // the summary follows through the list's own listener
        frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "1");
        assertEquals(app.getString(R.string.preferences_scan_frequency_description, "hourly"), frequency.getSummary().toString());

        // the engine reads the shield switch the page writes
        PreferencesActivity shields = page(0);
        CheckBoxPreference fileSystem = (CheckBoxPreference) shields.findPreference("PREF_SHIELDS_FILE_SYSTEM");
        assertTrue(ProtectionIntentService.isFileSystemEnabled(app));
        fileSystem.setChecked(false);
        idle();
        assertFalse(ProtectionIntentService.isFileSystemEnabled(app));
        // and the portal hears of it (setting 4, the file-system shield)
        long until = System.currentTimeMillis() + 10000;
        while (!"0".equals(device.settings.get("4")) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("0", device.settings.get("4"));
    }

    @Test
    public void collectLogsGathersThemAndOffersToSend() throws Exception {
        PreferencesActivity support = page(5);
        Preference collect = support.findPreference("PREF_SUPPORT_COLLECT_AND_MAIL_LOGS");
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

    private static void enterPin(AlertDialog dialog, String pin) {
        // on the keypad, with one slip corrected by the delete key
        int[] keys = {R.id.vBtn0, R.id.vBtn1, R.id.vBtn2, R.id.vBtn3, R.id.vBtn4,
                R.id.vBtn5, R.id.vBtn6, R.id.vBtn7, R.id.vBtn8, R.id.vBtn9};
        dialog.findViewById(R.id.vBtn7).performClick();
        dialog.findViewById(R.id.vBtnDel).performClick();
        for (char digit : pin.toCharArray()) {
            dialog.findViewById(keys[digit - '0']).performClick();
        }
    }

    private static AlertDialog openPinDialog(PreferencesActivity sync) {
        PreferenceScreen screen = sync.getPreferenceScreen();
        screen.onItemClick(null, null, screen.findPreference("PREF_SYNC_SETTINGS_PCODE").getOrder(), 0);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pinIsSetOnlyWhenBothEntriesMatchAndIsThenAskedFor() {
        PreferencesActivity sync = page(6);
        PreferenceScreen screen = sync.getPreferenceScreen();
        assertNull(screen.findPreference("PREF_SYNC_SETTINGS_PCODE"));

        // turning "use a PIN" on offers the PIN entry and opens it
        CheckBoxPreference usePin = (CheckBoxPreference) screen.findPreference("PREF_SYNC_SETTINGS_USEPIN");
        usePin.getOnPreferenceChangeListener().onPreferenceChange(usePin, true);
        idle();
        assertNotNull(screen.findPreference("PREF_SYNC_SETTINGS_PCODE"));
        AlertDialog create = openPinDialog(sync);
        enterPin(create, "1234");
        enterPin(create, "1235");
        assertEquals("", PinEntryDialog.getStoredPinHash(app));

        create = openPinDialog(sync);
        enterPin(create, "1234");
        enterPin(create, "1234");
        String hash = PinEntryDialog.getStoredPinHash(app);
        assertFalse(hash.isEmpty());
        assertFalse(hash.contains("1234"));

        // with a PIN set, the current one is asked for first
        AlertDialog verify = openPinDialog(sync);
        PrefsStore.removePref(app, "PREF_SYNC_SETTINGS_PCODEH_LAST_VERIFIED");
        enterPin(verify, "9999");
        assertFalse(PinEntryDialog.isRecentlyVerified(app, 60000));
        verify = openPinDialog(sync);
        enterPin(verify, "1234");
        assertTrue(PinEntryDialog.isRecentlyVerified(app, 60000));
        assertEquals(hash, PinEntryDialog.getStoredPinHash(app));

        // turning "use a PIN" off forgets it
        usePin.getOnPreferenceChangeListener().onPreferenceChange(usePin, false);
        assertEquals("", PinEntryDialog.getStoredPinHash(app));
        assertNull(screen.findPreference("PREF_SYNC_SETTINGS_PCODE"));
    }
}
