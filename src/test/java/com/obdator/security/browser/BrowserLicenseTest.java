package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The licence key check, which runs in a Japanese locale: the device's keycode and a typed key go
 * to the licence server's stand-in, which refuses; the key dialog comes back and nothing unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class BrowserLicenseTest {

    @Before
    public void setUp() {
        BrowserTestSupport.resetProcessState();
        ReflectionHelpers.setStaticField(ActivitySecureWebMain.class, "licenseKey", "");
    }

    private static EditText keyField(AlertDialog dialog) {
        View view = shadowOf(dialog).getView();
        while (!(view instanceof EditText))
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        return (EditText) view;
    }

    private static AlertDialog awaitKeyDialog(AlertDialog previous) throws InterruptedException {
        // the progress dialogs of the checks are alert dialogs too
        BrowserTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    @Test
    public void refusedKeyBringsTheDialogBackAndUnlocksNothing() throws Exception {
        ActivitySecureWebMain browser = BrowserTestSupport.start(BrowserTestSupport.base() + "/a.html", null).get();
        // the device's own keycode is asked for first and refused: the key dialog opens
        AlertDialog dialog = awaitKeyDialog(null);
        assertTrue(StandIns.strada().requests().toString(), StandIns.strada().requests().contains("1/GetDeviceKeycode "));

        keyField(dialog).setText("abcd-efgh-ijkl-mnop-qrst");
        assertEquals("ABCD-EFGH-IJKL-MNOP-QRST", keyField(dialog).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog again = awaitKeyDialog(dialog);

        assertTrue(StandIns.strada().requests() + " " + ShadowToast.getTextOfLatestToast(), StandIns.strada().requests().contains("CheckLicense ABCDEFGHIJKLMNOPQRST"));
        assertEquals(browser.getString(BrowserStrings.invalid_key_code), ShadowToast.getTextOfLatestToast());
        assertEquals("ABCD-EFGH-IJKL-MNOP-QRST", keyField(again).getText().toString());
        assertFalse(PreferenceStore.getBooleanOr(browser, "PREF_LICENSE_INITIALIZED", false));
        assertFalse(ActivitySecureWebMain.isPasswordMgmtEnabled(browser));
    }

    @Test
    public void keyCheckResultsForShortKeysAndUnreachableServer() {
        LicenseKeyCheckTask task = new LicenseKeyCheckTask(RuntimeEnvironment.getApplication());
        int before = StandIns.strada().requests().size();
        assertEquals("InvalidKey", task.checkLicenseKey("ABCDE-FGHIJ"));
        assertEquals(before, StandIns.strada().requests().size());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PREF_LICENSE_SVR", "http://127.0.0.1:9").commit();
        assertEquals("NetworkError", task.checkLicenseKey("ABCDEFGHIJKLMNOPQRST"));
    }
}
