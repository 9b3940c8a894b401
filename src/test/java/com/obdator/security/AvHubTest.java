package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.security.complete.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S4: the security hub's status band and badges follow ColorTheme's rules and refresh on scan-state broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AvHubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NewSecurityActivity hub;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
    }

    private String status() {
        return ((TextView) hub.findViewById(R.id.secStatusBand).findViewById(R.id.sbStatusText)).getText().toString();
    }

    private String badge(int id) {
        View badge = hub.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge.findViewById(R.id.cbadgeText)).getText().toString() : "";
    }

    private void scanStateChanged() {
        app.sendBroadcast(new Intent("com.obdator.security.action.SCAN_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusFollowsThreatsAndGapsAndRefreshesOnScanState() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_SHIELDS_SECURE_BROWSING", true).commit();
        hub = Robolectric.buildActivity(NewSecurityActivity.class).setup().get();
        assertEquals(app.getString(R.string.sec_status_ok), status());
        assertEquals("", badge(R.id.secAvProtectionCalloutBadge));
        assertEquals("", badge(R.id.secSecureBrowsingCalloutBadge));

        // Only a PUA: yellow, one gap.
        MalwareFoundFileList.addFile(app, new MalwareFoundItemFile(app, "/sdcard/Download/pua.apk", "", AvTestSupport.PUA));
        scanStateChanged();
        assertEquals(app.getString(R.string.sec_status_warning), status());
        assertEquals("1", badge(R.id.secAvProtectionCalloutBadge));

        // Secure browsing off alone raises green to yellow, with its own badge.
        MalwareFoundFileList.clear(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_SHIELDS_SECURE_BROWSING", false).commit();
        scanStateChanged();
        assertEquals(app.getString(R.string.sec_status_warning), status());
        assertEquals("", badge(R.id.secAvProtectionCalloutBadge));
        assertEquals("1", badge(R.id.secSecureBrowsingCalloutBadge));

        // A real threat makes it red, and the browsing gap does not lower it.
        AppMatchStore.add(app, new InstalledAppItem(app, "com.example.badsample", AvTestSupport.TROJAN));
        scanStateChanged();
        assertEquals(app.getString(R.string.sec_status_critical), status());
        assertEquals("1", badge(R.id.secAvProtectionCalloutBadge));
    }

    @Test
    public void arrowsOpenTheAntivirusAndSecureBrowsingScreens() {
        hub = Robolectric.buildActivity(NewSecurityActivity.class).setup().get();
        hub.findViewById(R.id.secAvProtectionBox).findViewById(R.id.abContainer).performClick();
        assertEquals(NewAvProtectionActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.secSecureBrowsingBox).findViewById(R.id.abContainer).performClick();
        assertEquals(NewSecureBrowsingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
