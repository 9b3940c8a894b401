package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdator.engine.EngineTestApks;
import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** S6: the secure-browsing screen's "block malicious websites" switch. */
@RunWith(RobolectricTestRunner.class)
public class AvSecureBrowsingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NewSecureBrowsingActivity screen;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.secbStatusBand).findViewById(R.id.sbStatusText)).getText().toString();
    }

    @Test
    public void toggleStoresTheSettingAndTheStatusFollows() throws Exception {
        // A stock browser on a device of the app's era.
        EngineTestApks.install(app, "com.android.chrome", new java.io.File("chrome.apk"));
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        org.robolectric.android.controller.ActivityController<NewSecureBrowsingActivity> controller =
                Robolectric.buildActivity(NewSecureBrowsingActivity.class);
        try {
            controller.create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        screen = controller.start().postCreate(null).resume().visible().get();
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.tbToggleButton);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertFalse(toggle.isChecked());
        assertEquals(app.getString(R.string.secureweb_status_warning), status());

        toggle.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_SHIELDS_SECURE_BROWSING", false));
        assertEquals(app.getString(R.string.secureweb_status_ok), status());
        assertEquals(View.GONE, screen.findViewById(R.id.secbBlockKnownThreatsCalloutBadge).getVisibility());

        toggle.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_SHIELDS_SECURE_BROWSING", true));
        assertEquals(app.getString(R.string.secureweb_status_warning), status());
    }

    @Test
    public void withoutAStockBrowserTheBoxExplainsWhy() {
        screen = Robolectric.buildActivity(NewSecureBrowsingActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.tbToggleButton).getVisibility());
        screen.findViewById(R.id.secbBlockKnownThreatsBox).performClick();
        assertEquals(app.getString(R.string.secureweb_no_stock_browser_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
