package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.obdator.engine.ProtectionIntentService;
import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** S4: the remediation screen shows one band per open issue; a band's fix acts and its ignore hides it. */
@RunWith(RobolectricTestRunner.class)
public class AvRemediationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NewRemediationActivity screen;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
    }

    private boolean shown(int band) {
        return screen.findViewById(band).getVisibility() == View.VISIBLE;
    }

    private void tap(int band, int button) {
        screen.findViewById(band).findViewById(button).performClick();
    }

    @Test
    public void fixesTurnTheShieldOnStartAScanAndOpenSettings() {
        ProtectionIntentService.setInstallEnabled(app, false);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_scan", System.currentTimeMillis() - 30L * 24 * 3600 * 1000).commit();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, WrDeviceAdminReceiver.class));
        screen = Robolectric.buildActivity(NewRemediationActivity.class).setup().get();
        assertTrue(shown(R.id.bandShieldTurnedOff_Install));
        assertTrue(shown(R.id.bandScanOutOfDate));
        assertTrue(shown(R.id.bandLockScreenTurnedOff));
        assertTrue(!shown(R.id.bandShieldTurnedOff_Dialer));

        tap(R.id.bandShieldTurnedOff_Install, R.id.rbActionButton);
        assertTrue(ProtectionIntentService.isInstallEnabled(app));
        assertTrue(!shown(R.id.bandShieldTurnedOff_Install));

        tap(R.id.bandScanOutOfDate, R.id.rbActionButton);
        Intent scan = AvTestSupport.nextServiceStart(app, "ACTION_COMMAND_START_SCAN");
        assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
        assertEquals(NewAvProtectionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.bandLockScreenTurnedOff, R.id.rbActionButton);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void ignoreHidesTheBandAndLostDeviceFixAsksForThePasswordFirst() {
        screen = Robolectric.buildActivity(NewRemediationActivity.class).setup().get();
        assertTrue(shown(R.id.bandLdpTurnedOff));

        tap(R.id.bandLdpTurnedOff, R.id.rbActionButton);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RemediationBandState.LdpTurnedOff, screen.pendingAction);
        screen.onResult(true);
        Intent configurator = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfiguratorLdpScreen.class.getName(), configurator.getComponent().getClassName());
        assertTrue(configurator.getBooleanExtra("ldp", false));

        screen = Robolectric.buildActivity(NewRemediationActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_SHIELDS_LOST_PHONE", false).commit();
        screen.onStarted();
        assertTrue(shown(R.id.bandLdpTurnedOff));
        tap(R.id.bandLdpTurnedOff, R.id.rbIgnoreButton);
        assertTrue(!shown(R.id.bandLdpTurnedOff));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_LOST_DEVICE_IGNORED", false));
    }
}
