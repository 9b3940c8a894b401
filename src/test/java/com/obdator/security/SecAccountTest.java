package com.obdator.security;

import static com.obdator.security.SecTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.obdator.engine.common.LicenseManagerBase;
import com.obdator.engine.common.strada.SecLicenceFixture;
import com.obdator.security.complete.R;
import com.obdator.standins.PortalServer;
import com.obdator.standins.StandIns;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * S2: account creation and sign-in (the licence step is refused by its stand-in; the portal step
 * runs against the portal stand-in), the keycode lookup and the password gate.
 */
@RunWith(RobolectricTestRunner.class)
public class SecAccountTest {

    private static final String EMAIL = "owner@example.test";

    private Application app;
    private PortalServer portal;

    @Before
    public void setUp() {
        SecTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        portal = StandIns.portal();
        portal.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Leaves no state of this test to the next one (the stand-ins keep running). */
    @After
    public void tearDown() {
        SecTestSupport.reset();
    }

    private static void set(AccountCreationActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the new-account panel, submits, accepts the agreement; returns the dialog shown then. */
    private static String createAccount(AccountCreationActivity activity, String email, String confirm, String password) {
        set(activity, R.id.accountNewEmail, email);
        set(activity, R.id.accountNewConfirmEmail, confirm);
        set(activity, R.id.accountNewPassword, password);
        set(activity, R.id.accountNewConfirmPassword, password);
        activity.findViewById(R.id.accountCreateButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void newAccountInputIsCheckedAndTheLicenceStepIsRefused() {
        AccountCreationActivity activity = Robolectric.buildActivity(AccountCreationActivity.class).setup().get();
        set(activity, R.id.accountFirstStepEmail, "not-an-email");
        activity.findViewById(R.id.accountFirstStepNext).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accountNewPanel).getVisibility());
        assertEquals("not-an-email", ((EditText) activity.findViewById(R.id.accountNewEmail)).getText().toString());

        assertEquals(app.getString(R.string.account_creation_invalid_email),
                createAccount(activity, "not-an-email", "not-an-email", "secret123"));
        assertEquals(app.getString(R.string.account_creation_email_accounts_must_match),
                createAccount(activity, EMAIL, "other@example.test", "secret123"));
        assertEquals(app.getString(R.string.account_creation_password_complexity_failure),
                createAccount(activity, EMAIL, EMAIL, ""));

        // A good one goes to the licence server, which refuses: no account anywhere.
        String refused = createAccount(activity, EMAIL, EMAIL, "secret123");
        assertTrue(refused, refused.contains("InvalidKeycode"));
        assertFalse(LicenseManager.hasAccount(app));
        assertNull(portal.account(EMAIL));
    }

    @Test
    public void behindTheLicenceCheckThePortalStepCreatesAndSignsIn() throws Exception {
        // As the licence step leaves it when it succeeds: the account's credentials stored.
        LicenseManager.saveCredentials(app, EMAIL, "secret123");
        AccountCreationActivity activity = Robolectric.buildActivity(AccountCreationActivity.class).setup().get();
        activity.password = "secret123";
        new PortalAccountTask(activity).execute();
        idle();
        assertEquals(LicenseManagerBase.computePassId(EMAIL, "secret123"), portal.account(EMAIL).passwordHash);
        assertEquals(EMAIL, portal.device(LicenseManager.getAccountName(app)).email);
        assertEquals(ConfiguratorPortalScreen.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Signing in again with the same password works; a wrong one is refused and forgotten.
        AccountCreationActivity again = Robolectric.buildActivity(AccountCreationActivity.class).setup().get();
        again.isExistingAccount = true;
        new PortalAccountTask(again).execute();
        idle();
        assertEquals(ConfiguratorPortalScreen.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        LicenseManager.saveCredentials(app, EMAIL, "wrong1234");
        AccountCreationActivity wrong = Robolectric.buildActivity(AccountCreationActivity.class).setup().get();
        wrong.isExistingAccount = true;
        new PortalAccountTask(wrong).execute();
        idle();
        assertEquals(app.getString(R.string.account_creation_login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(LicenseManager.hasAccount(app));
    }

    @Test
    public void fetchMyKeycodeFillsTheKeycodeFromThePortal() {
        portal.addAccount(EMAIL, LicenseManagerBase.computePassId(EMAIL, "secret123"), "ABCD1234EFGH5678IJKL");
        AccountCreationActivity activity = Robolectric.buildActivity(AccountCreationActivity.class).setup().get();
        activity.goToStage(LoginStage.Login);
        set(activity, R.id.accountFetchInput, EMAIL);
        activity.findViewById(R.id.accountFetchKeycodeButton).performClick();
        idle();
        assertEquals("ABCD-1234-EFGH-5678-IJKL", ((EditText) activity.findViewById(R.id.accountKeycode)).getText().toString());
        assertEquals(EMAIL, ((EditText) activity.findViewById(R.id.accountExistingEmail)).getText().toString());
        assertTrue(activity.findViewById(R.id.accountActivateButton).isEnabled());

        set(activity, R.id.accountFetchInput, "nobody@example.test");
        activity.loginComplete = false;
        activity.findViewById(R.id.accountFetchKeycodeButton).performClick();
        idle();
        assertEquals(app.getString(R.string.account_creation_keycode_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static AlertDialog answerPassword(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return prompt;
    }

    @Test
    public void withThePortalDisabledTheCachedPasswordOpensTheScreen() throws Exception {
        SecLicenceFixture.store(app, "trial", 10, "TRIA1111222233334444");
        LicenseManager.saveCredentials(app, EMAIL, "secret123");
        PasswordManager.setPortalEnabled(app, false);
        // The licence server cannot be reached: the password is checked against the stored hash.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        LicenseManager.setLicenseServerHost(app, "http://127.0.0.1:" + closedPort);

        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog first = answerPassword("wrong1234");
        assertFalse(PasswordManager.isPortalEnabled());
        AlertDialog second = answerPassword("secret123");
        assertNotSame(first, second);
        assertTrue(PasswordManager.isPortalEnabled());
    }

    @Test
    public void theLicenceServerRefusingTheAccountKeepsTheGateClosed() throws Exception {
        SecLicenceFixture.store(app, "trial", 10, "TRIA1111222233334444");
        LicenseManager.saveCredentials(app, EMAIL, "secret123");
        PasswordManager.setPortalEnabled(app, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        java.util.List<String> log = StandIns.strada().requests();
        int before = log.size();
        AlertDialog first = answerPassword("secret123");
        log = new java.util.ArrayList<>(StandIns.strada().requests());
        assertTrue(log.subList(before, log.size()).contains("VerifyAccount TRIA1111222233334444"));
        assertFalse(PasswordManager.isPortalEnabled());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }
}
