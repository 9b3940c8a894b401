package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.EngineTestApks;
import com.obdator.engine.ScanEngineApi;
import com.obdator.engine.ScanPhase;
import com.obdator.engine.ScannerListener;
import com.obdator.engine.common.LicenseManagerBase;
import com.obdator.security.complete.R;
import com.obdator.standins.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** S4: the antivirus screen runs a scan through ScanService and acts on its results. */
@RunWith(RobolectricTestRunner.class)
public class AvScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private NewAvProtectionActivity av;
    private ScannerListener extraListener;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
        StandIns.start(app);
        // Cloud lookups carry a stored keycode (the licence itself stays refused).
        new LicenseManagerBase(app) {
        }.setLicenseKey("ABCDEFGHIJKLMNOPQRST");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        av = Robolectric.buildActivity(NewAvProtectionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (extraListener != null) {
            ScanEngineApi.removeListener(extraListener);
        }
    }

    private boolean shown(int id) {
        return av.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) av.findViewById(id)).getText().toString();
    }

    /** Taps Scan and lets the system deliver the scan command to ScanService. */
    private void scan() {
        av.findViewById(R.id.avMainScanButton).performClick();
        Intent command = AvTestSupport.nextServiceStart(app, "ACTION_COMMAND_START_SCAN");
        Robolectric.buildService(ScanService.class, command).create().startCommand(0, 1);
    }

    @Test
    public void scanListsTheThreatAndRemoveAllAsksForTheUninstall() throws Exception {
        EngineTestApks.install(app, "com.example.badsample", EngineTestApks.badSample(tmp.newFile("bad.apk")));
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.badsample", new android.graphics.drawable.ColorDrawable(0xffcc0000));
        scan();
        AvTestSupport.waitFor(() -> shown(R.id.avMainCriticalResultsAppsBox) && !ScanEngineApi.isRunning());

        LinearLayout apps = (LinearLayout) av.findViewById(R.id.avMainCriticalResultsAppsBox);
        assertEquals(2, apps.getChildCount());
        ThreatItemView row = (ThreatItemView) apps.getChildAt(1);
        assertEquals("com.example.badsample", ((TextView) row.findViewById(R.id.threatBottomLabel)).getText().toString());
        assertEquals(app.getString(R.string.av_one_threat_found),
                ((TextView) av.findViewById(R.id.avMainStatusBand).findViewById(R.id.sbStatusText)).getText().toString());
        assertEquals(app.getString(R.string.av_remove_all_threats_btn_text), text(R.id.avMainResultsButton));

        // The row opens its details for a result.
        row.performClick();
        ShadowActivity.IntentForResult details = shadowOf(av).getNextStartedActivityForResult();
        assertEquals(NewScanResultsItemDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("com.example.badsample", ((com.obdator.engine.InstalledAppItem) NewScanResultsItemDetailsActivity.getSelectedItem()).toJSON2());

        // Remove all: the quarantine thread asks for the system's uninstall screen and waits for it.
        av.findViewById(R.id.avMainResultsButton).performClick();
        final ShadowActivity.IntentForResult[] uninstall = new ShadowActivity.IntentForResult[1];
        AvTestSupport.waitFor(() -> (uninstall[0] = shadowOf(av).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_DELETE, uninstall[0].intent.getAction());
        assertEquals("package:com.example.badsample", uninstall[0].intent.getDataString());
        shadowOf(app.getPackageManager()).removePackage("com.example.badsample");
        shadowOf(av).receiveResult(uninstall[0].intent, Activity.RESULT_OK, null);

        AvTestSupport.waitFor(() -> shown(R.id.avMainNormalResultsBox) && !com.obdator.engine.QuarantineManager.isScanning());
        assertEquals(app.getString(R.string.av_quarantine_complete), text(R.id.avMainNormalResultsTitle));
        assertEquals(0, AppMatchStore.getCount(app));
        com.obdator.engine.QuarantineManager.reload();
        assertEquals("com.example.badsample", com.obdator.engine.QuarantineManager.getEntryAt(0).getPackageName());
    }

    @Test
    public void cleanScanShowsNoThreatsAndCancelShowsTheCanceledTitle() throws Exception {
        // The scan thread is held at its first phase until Cancel has been tapped.
        final CountDownLatch tapped = new CountDownLatch(1);
        extraListener = new AvTestSupport.PhaseGate(ScanPhase.ScanningInstalledApps, tapped);
        ScanEngineApi.addListener(extraListener);
        scan();
        AvTestSupport.waitFor(() -> ((AvTestSupport.PhaseGate) extraListener).reached);
        av.findViewById(R.id.antivirusCancelScanButton).performClick();
        tapped.countDown();
        AvTestSupport.waitFor(() -> shown(R.id.avMainNormalResultsBox) && !ScanEngineApi.isRunning());
        assertEquals(app.getString(R.string.scan_results_scan_canceled), text(R.id.avMainNormalResultsTitle));

        // Back to the status view, and a full scan this time.
        av.findViewById(R.id.avMainResultsButton).performClick();
        ScanEngineApi.removeListener(extraListener);
        assertTrue(shown(R.id.avMainNormalBox));
        scan();
        AvTestSupport.waitFor(() -> shown(R.id.avMainNormalResultsBox) && !ScanEngineApi.isRunning());
        assertEquals(app.getString(R.string.av_scan_complete), text(R.id.avMainNormalResultsTitle));
        assertEquals(app.getString(R.string.av_no_threats_found), text(R.id.avMainNormalResultsDetails));
        assertFalse(shown(R.id.avMainCriticalResultsAppsBox));
        // signed in, the ongoing notification shows the all-clear icon
        LicenseManager.saveCredentials(app, "av@example.test", "0123456789abcdef");
        NotificationHelper.refreshNotifications(app);
        assertEquals(R.drawable.statusgreen_sm, NotificationHelper.getNotification(app).icon);
    }

    @Test
    public void buttonBarOpensShieldsScheduleQuarantineFixAndMore() {
        View bar = av.findViewById(R.id.avMainButtonBar);
        bar.findViewById(R.id.buttonBarButton1).performClick();
        Intent shields = shadowOf(av).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), shields.getComponent().getClassName());
        assertEquals(0, shields.getIntExtra("page", -1));
        bar.findViewById(R.id.buttonBarButton2).performClick();
        assertEquals(1, shadowOf(av).getNextStartedActivity().getIntExtra("page", -1));
        bar.findViewById(R.id.buttonBarButton3).performClick();
        assertEquals(NewQuarantineListViewActivity.class.getName(), shadowOf(av).getNextStartedActivity().getComponent().getClassName());

        // More opens the menu; its first item lists the ignored threats.
        bar.findViewById(R.id.buttonBarButton4).performClick();
        assertTrue(av.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1)));
        assertEquals(NewIgnoreListViewActivity.class.getName(), shadowOf(av).getNextStartedActivity().getComponent().getClassName());

        // Fix shows only with an open issue, and opens the remediation screen.
        com.obdator.engine.ProtectionIntentService.setInstallEnabled(app, false);
        Robolectric.buildActivity(NewAvProtectionActivity.class).setup().get();
        av = Robolectric.buildActivity(NewAvProtectionActivity.class).setup().get();
        assertTrue(shown(R.id.avMainFixButton));
        av.findViewById(R.id.avMainFixButton).performClick();
        assertEquals(NewRemediationActivity.class.getName(), shadowOf(av).getNextStartedActivity().getComponent().getClassName());
    }
}
