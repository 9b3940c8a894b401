package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdator.engine.common.LicenseType;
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
import java.util.ArrayList;

/**
 * S10: the About screen and its gesture, the hidden support tools, the launchers and parental
 * controls.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsToolsTest {
    private Application app;

    @Before
    public void setUp() {
        app = SecTestSupport.setUpApp();
    }

    @Test
    public void aboutShowsVersionLicenceAndLinksAndItsGestureOpensSupport() {
        // the device's store offers the billing service (its stand-in answers unpaid)
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));

        NewAboutActivity about = Robolectric.buildActivity(NewAboutActivity.class).setup().get();
        idle();
        assertFalse(about.isFinishing());
        assertEquals("1.0.0.0", ((TextView) about.findViewById(R.id.aboutVersionText)).getText().toString());
        LicenseType type = LicenseManager.getLicenseType(app);
        String product = ((TextView) about.findViewById(R.id.aboutProductText)).getText().toString();
        if (type == LicenseType.Trial) {
            assertEquals(app.getString(R.string.activity_title_trial), product);
            assertEquals(String.valueOf(LicenseManager.getDaysLeft(app)),
                    ((TextView) about.findViewById(R.id.aboutDaysInTrialText)).getText().toString());
        } else if (type == LicenseType.Free) {
            assertEquals(app.getString(R.string.webroot_mobile_security_basic), product);
            assertEquals(View.GONE, about.findViewById(R.id.aboutDaysLeft).getVisibility());
        } else {
            assertEquals(View.VISIBLE, about.findViewById(R.id.aboutDaysLeft).getVisibility());
        }
        about.findViewById(R.id.aboutPrivacyPolicyLink).performClick();
        assertEquals(app.getString(R.string.account_creation_privacy_policy_url),
                shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.aboutForumsLinkText).performClick();
        assertEquals(app.getString(R.string.about_support_link_target), shadowOf(about).getNextStartedActivity().getDataString());

        // a hand-drawn "Z" like the one stored in res/raw/gestures opens Support; a stroke down does not
        new AboutGestureListener(about).onGesturePerformed(null, drawn(new float[][] {{0, 0}, {210, 10}, {5, 190}, {200, 205}}));
        assertEquals(SupportActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        new AboutGestureListener(about).onGesturePerformed(null, drawn(new float[][] {{0, 0}, {0, 100}, {5, 200}}));
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    private static Gesture drawn(float[][] corners) {
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        long t = 0;
        for (int c = 0; c + 1 < corners.length; c++) {
            for (int i = 0; i < 10; i++) {
                float x = corners[c][0] + (corners[c + 1][0] - corners[c][0]) * i / 10f;
                float y = corners[c][1] + (corners[c + 1][1] - corners[c][1]) * i / 10f;
                points.add(new GesturePoint(x, y, t += 10));
            }
        }
        float[] last = corners[corners.length - 1];
        points.add(new GesturePoint(last[0], last[1], t + 10));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    private static void saveInDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void supportToolsChangeWhatTheyName() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        PrefsStore.setLongPref(app, "last_scan", 1234L);
        support.findViewById(R.id.supportResetLastScan).performClick();
        assertFalse(PrefsStore.hasPref(app, "last_scan"));

        // the licence-server host is saved as the host and leaves the keycode alone
        LicenseManager.setLicenseKey(app, "ABCDEFGHIJKLMNOPQRST");
        support.findViewById(R.id.supportSetLicenseServerHost).performClick();
        saveInDialog("127.0.0.1:9");
        assertEquals("ABCDEFGHIJKLMNOPQRST", LicenseManager.getLicenseKey(app));
        assertTrue(LicenseManager.getLicenseServerHost(app).endsWith("127.0.0.1:9"));
        support.findViewById(R.id.supportResetLicenseInfo).performClick();
        assertFalse("ABCDEFGHIJKLMNOPQRST".equals(LicenseManager.getLicenseKey(app)));

        support.findViewById(R.id.supportSetMobilePortal).performClick();
        saveInDialog("127.0.0.1:8");
        assertEquals("127.0.0.1:8", PasswordManager.getMobilePortalHost(app));

        support.findViewById(R.id.supportSetDeviceID).performClick();
        saveInDialog("device-under-test");
        assertEquals("device-under-test", LicenseManager.getAccountName(app));
        support.findViewById(R.id.supportResetDeviceID).performClick();
        assertFalse("device-under-test".equals(LicenseManager.getAccountName(app)));

        shadowOf(app).clearStartedServices();
        support.findViewById(R.id.supportForceLicenseCheck).performClick();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_LICENSE_CHECK", check.getAction());
        assertEquals(ScanService.class.getName(), check.getComponent().getClassName());

        // device admin: asked for when off, removed when on
        support.findViewById(R.id.supportToggleDeviceAdmin).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(support).getNextStartedActivity().getAction());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, WrDeviceAdminReceiver.class));
        support.findViewById(R.id.supportToggleDeviceAdmin).performClick();
        assertFalse(DeviceAdminUtils.isDeviceAdminActive(app));

        // the HTTPS switch names the next switch
        Button https = (Button) support.findViewById(R.id.supportTogglePortalHTTPS);
        assertTrue(PasswordManager.isHttps());
        assertEquals(app.getString(R.string.support_toggle_portal_https_off), https.getText().toString());
        https.performClick();
        assertFalse(PasswordManager.isHttps());
        assertTrue(PasswordManager.buildApiUrl(app, "x").startsWith("http://"));
        assertEquals(app.getString(R.string.support_toggle_portal_https_on), https.getText().toString());

        // the vault server tools belong to Complete
        assertEquals(LicenseManager.getLicenseType(app) == LicenseType.Complete ? View.VISIBLE : View.GONE,
                support.findViewById(R.id.supportSetLPServer).getVisibility());
        support.showLpServerDialog();
        saveInDialog("http://127.0.0.1:7/");
        assertEquals("http://127.0.0.1:7/", PrefsStore.getStringPrefOrDefault(app, "PREF_LP_SVR"));
        support.showLpServerDialog();
        saveInDialog("not a url");
        assertFalse(PrefsStore.hasPref(app, "PREF_LP_SVR"));

        // "remove all alerts" clears this device's alerts on the portal (its stand-in)
        SecTestSupport.signInToPortal(app, "prefs-tools");
        PasswordManager.createAccount(app, null, null);
        PortalServer.Device device = StandIns.portal().device(LicenseManager.getAccountName(app));
        device.alerts.put(1, 1);
        support.findViewById(R.id.supportRemoveAllAlerts).performClick();
        long until = System.currentTimeMillis() + 10000;
        while (!device.alerts.isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(device.alerts.isEmpty());
    }

    @Test
    public void launchersAreCopiedAndHandedToTheInstaller() {
        LaunchersActivity launchers = Robolectric.buildActivity(LaunchersActivity.class).setup().get();
        launchers.findViewById(R.id.installButton).performClick();
        ArrayList<String> opened = new ArrayList<String>();
        Intent install;
        while ((install = shadowOf(launchers).getNextStartedActivity()) != null) {
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).length() > 0);
            opened.add(new File(install.getData().getPath()).getName());
        }
        assertTrue(opened.contains("WebrootSecurityLauncherSync.apk"));
        assertTrue(opened.contains("WebrootSecurityLauncherWeb.apk"));
        assertTrue(launchers.isFinishing());
    }

    @Test
    public void aLauncherThatCannotBeCopiedShowsTheErrorAndOffersRetry() {
        // a directory where the sync launcher's copy should go
        new File(LicenseManager.getDownloadDirectory(), "WebrootSecurityLauncherSync.apk").mkdirs();
        LaunchersActivity launchers = Robolectric.buildActivity(LaunchersActivity.class).setup().get();
        Button install = (Button) launchers.findViewById(R.id.installButton);
        install.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("WebrootSecurityLauncherSync"));
        assertEquals(app.getString(R.string.retry), install.getText().toString());
        assertFalse(launchers.isFinishing());
        // the web launcher is still offered
        assertTrue(shadowOf(launchers).getNextStartedActivity().getDataString().endsWith("WebrootSecurityLauncherWeb.apk"));
    }

    @Test
    public void parentalControlsSwitchNeedsThePassword() {
        ParentalControlsSettingsActivity parental = Robolectric.buildActivity(ParentalControlsSettingsActivity.class).setup().get();
        Button toggle = (Button) parental.findViewById(R.id.toggleParentalControlsButton);
        assertEquals(app.getString(R.string.turn_on), toggle.getText().toString());
        toggle.performClick();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(password.isShowing());
        parental.onResult(false);
        assertFalse(PrefsStore.getBooleanPref(app, "PREF_PARENTAL_CONTROLS_ENABLED", false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != password);
        parental.onResult(true);
        assertTrue(PrefsStore.getBooleanPref(app, "PREF_PARENTAL_CONTROLS_ENABLED", false));
        assertEquals(app.getString(R.string.turn_off), toggle.getText().toString());
        parental.onResult(true);
        assertFalse(PrefsStore.getBooleanPref(app, "PREF_PARENTAL_CONTROLS_ENABLED", true));
    }
}
