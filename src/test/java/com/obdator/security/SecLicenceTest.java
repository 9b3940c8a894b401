package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdator.engine.common.LicenseType;
import com.obdator.engine.common.strada.SecLicenceFixture;
import com.obdator.security.complete.R;
import com.obdator.standins.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * S2: keycode activation against the licence stand-in (which refuses), the registration screen
 * and the licence rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SecLicenceTest {

    private Application app;

    @Before
    public void setUp() {
        SecTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SecLicenceFixture.store(app, "trial", 10, "TRIA1111222233334444");
    }

    /** Leaves no state of this test to the next one (the stand-ins keep running). */
    @After
    public void tearDown() {
        SecTestSupport.reset();
    }

    /** The licence stand-in's requests since the given count (its log is kept for the whole run). */
    private static java.util.List<String> requestsSince(int before) {
        java.util.List<String> all = new java.util.ArrayList<>(StandIns.strada().requests());
        return all.subList(before, all.size());
    }

    @Test
    public void keycodeActivationFromTheCompleteScreenIsRefusedWithHelp() {
        ConfiguratorCompleteScreen screen = Robolectric.buildActivity(ConfiguratorCompleteScreen.class).setup().get();
        assertEquals(app.getString(R.string.configurator_key_activate_header),
                ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
        int before = StandIns.strada().requests().size();
        screen.findViewById(R.id.activate_button).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText keycode = (EditText) dialog.findViewById(R.id.keyCode);
        Button ok = (Button) dialog.findViewById(R.id.keyCodeOK);
        keycode.setText("ab!cd-12");
        assertEquals("ABCD-12", keycode.getText().toString());
        assertFalse(ok.isEnabled());
        keycode.setText("abcd1234efgh5678ijkl");
        assertEquals("ABCD-1234-EFGH-5678-IJKL", keycode.getText().toString());
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();

        assertTrue(requestsSince(before).contains("CheckLicense ABCD1234EFGH5678IJKL"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(error).getMessage().toString();
        assertTrue(message, message.startsWith(app.getString(R.string.activation_invalid_keycode)));
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.account_creation_error_url_invalid_kc), help.getDataString());

        assertEquals(LicenseType.Trial, LicenseManager.getLicenseType(app));
        assertEquals("TRIA1111222233334444", LicenseManager.getLicenseKey(app));
    }

    @Test
    public void keycodeOfTheWrongFormIsRefusedWithoutAskingTheServer() {
        ConfiguratorCompleteScreen screen = Robolectric.buildActivity(ConfiguratorCompleteScreen.class).setup().get();
        int before = StandIns.strada().requests().size();
        // Only the grouped 24-character form counts in this edition; 20 raw characters are the
        // partner packages' form.
        screen.keycode = "ABCD1234EFGH5678IJKL";
        new KeycodeActivationTask(screen).execute((Void[]) null);
        idle();
        assertFalse(requestsSince(before).contains("CheckLicense ABCD1234EFGH5678IJKL"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(app.getString(R.string.activation_invalid_keycode)));
    }

    @Test
    public void registrationShowsTheStoredLicence() {
        LicenseManager.setSecondaryName(app, "owner@example.test");
        NewRegistrationActivity registration = Robolectric.buildActivity(NewRegistrationActivity.class).setup().get();
        assertEquals("TRIA-1111-2222-3333-4444", text(registration, R.id.regKeycodeText));
        assertEquals("owner@example.test", text(registration, R.id.regEmailAddressText));
        assertEquals(app.getString(R.string.activity_title_trial), text(registration, R.id.regProductText));
        assertEquals(app.getString(R.string.days_left_in_free_trial) + ": " + LicenseManager.getDaysLeft(app), text(registration, R.id.regDaysLeft));

        // This package is the Complete edition, whose registration screen offers no activation.
        assertEquals(android.view.View.GONE, registration.findViewById(R.id.regActivateButton).getVisibility());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setBuildOption(String name, boolean value) throws Exception {
        BuildOptions.getBoolean(RuntimeEnvironment.getApplication(), name);
        java.lang.reflect.Field options = BuildOptions.class.getDeclaredField("cachedOptions");
        options.setAccessible(true);
        ((org.json.JSONObject) options.get(null)).put(name, value);
    }

    @Test
    public void eulaReacceptAsksTheLicenceServerWhichRefuses() {
        NewRemediationActivity remediation = Robolectric.buildActivity(NewRemediationActivity.class).setup().get();
        PrefsStore.setBooleanPref(app, "eula.reaccepted", true);
        int before = StandIns.strada().requests().size();
        new EulaReacceptTask(remediation, remediation).execute(new Void[0]);
        idle();
        assertTrue(requestsSince(before).contains("EulaAccepted TRIA1111222233334444"));
        // Refused: the re-acceptance stays due.
        assertTrue(PrefsStore.getBooleanPrefOrDefault(app, "eula.reaccepted"));
    }

    @Test
    public void theAboutScreensSubscriptionCheckFindsNoPurchase() throws Exception {
        int requestsBefore = StandIns.strada().requests().size();
        NewAboutActivity about = Robolectric.buildActivity(NewAboutActivity.class).setup().get();
        // The billing service connects on the main looper; the check's poll timer runs beside it.
        for (int i = 0; i < 100 && about.cachedFlag == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, about.cachedFlag);
        new GetPurchasesRequest(about.subscriptionChecker.billingService).execute();
        idle();
        assertFalse(requestsSince(requestsBefore).stream().anyMatch(r -> r.startsWith("OrderNotification")));
        assertFalse(BillingRegistry.isInGracePeriod(app));
        assertEquals(LicenseType.Trial, LicenseManager.getLicenseType(app));
    }

    @Test
    public void anExpiredLicenceIsExpiredOrShutDownAsTheBuildSays() throws Exception {
        SecLicenceFixture.store(app, "paid", -3, "PAID0000000000000001");
        assertEquals(LicenseType.Expired, LicenseManager.getLicenseType(app));
        assertTrue(LicenseManager.isExpired(app));
        assertFalse(LicenseManager.isExpiredShutdown(app));

        setBuildOption("shutdownOnExpiration", true);
        assertEquals(LicenseType.ExpiredShutdown, LicenseManager.getLicenseType(app));
        assertTrue(LicenseManager.isExpiredShutdown(app));
        // A shut-down licence stops the scheduling of the account's alarms.
        assertFalse(ScanScheduler.startServices(app));
    }
}
