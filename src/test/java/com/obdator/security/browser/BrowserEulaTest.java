package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The licence agreement, which the browser shows when it runs as the stand-alone browser package. */
@RunWith(RobolectricTestRunner.class)
public class BrowserEulaTest {

    /** The browser as installed under the stand-alone browser's package name. */
    public static class StandAloneBrowser extends ActivitySecureWebMain {
        @Override
        public String getPackageName() {
            return "com.obdator.secureweb";
        }
    }

    private static ActivitySecureWebMain start(String startPage) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("PREF_BROWSER_START_PAGE", startPage).commit();
        ActivitySecureWebMain browser = Robolectric.buildActivity(StandAloneBrowser.class).setup().get();
        ShadowLooper.idleMainLooper();
        return browser;
    }

    @Before
    public void setUp() {
        BrowserTestSupport.resetProcessState();
        ReflectionHelpers.setStaticField(EulaHelper.class, "lastRefusalTime", 0L);
    }

    @Test
    public void agreementMustBeAcceptedAndRefusalClosesTheBrowser() throws Exception {
        String start = BrowserTestSupport.base() + "/a.html";
        ActivitySecureWebMain browser = start(start);
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertTrue(((TextView) eula.findViewById(ViewIds.eulaText)).getText().toString().startsWith("SECURE WEB"));
        assertFalse(EulaHelper.isEulaAccepted(browser));

        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(browser.isFinishing());
        assertFalse(EulaHelper.isEulaAccepted(browser));
        // started again at once, the refusal stands and the browser closes
        ActivitySecureWebMain again = start(start);
        assertTrue(again.isFinishing());

        ReflectionHelpers.setStaticField(EulaHelper.class, "lastRefusalTime", 0L);
        ActivitySecureWebMain third = start(start);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(EulaHelper.isEulaAccepted(third));
        assertFalse(third.isFinishing());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ActivitySecureWebMain fourth = start(start);
        assertEquals(EulaStatus.Accepted, EulaHelper.getEulaStatus(fourth));
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(fourth.isFinishing());
    }
}
