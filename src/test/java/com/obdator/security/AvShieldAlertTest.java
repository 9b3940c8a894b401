package com.obdator.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.AppMatchStore;
import com.obdator.engine.EngineTestApks;
import com.obdator.engine.IgnoreListManager;
import com.obdator.engine.QuarantineManager;
import com.obdator.engine.common.LicenseManagerBase;
import com.obdator.engine.common.PreferenceStore;
import com.obdator.engine.common.SystemEventReceiver;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * S6: shield events from active protection reach SdkControllerService, which the app names as the
 * engine's event handler, and open the matching alert.
 */
@RunWith(RobolectricTestRunner.class)
public class AvShieldAlertTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ActiveProtectionService> protection;

    @Before
    public void setUp() throws Exception {
        AvTestSupport.reset(app);
        ReflectionHelpers.setStaticField(Class.forName("com.obdator.engine.MonitorEventDispatcher"), "monitorClass", null);
        StandIns.start(app);
        new LicenseManagerBase(app) {
        }.setLicenseKey("ABCDEFGHIJKLMNOPQRST");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With an account, ScanService names SdkControllerService as the engine's event handler.
        LicenseManager.setSecondaryName(app, "user@example.test");
        Robolectric.buildService(ScanService.class).create();
        assertEquals(SdkControllerService.class.getName(), PreferenceStore.getString(app, "hcEHClassName"));
    }

    @After
    public void tearDown() {
        if (protection != null) {
            protection.destroy();
        }
    }

    /** Waits for the engine's next event to the handler and lets SdkControllerService handle it; returns the alert it opened. */
    private Intent handleNextEvent() throws Exception {
        final Intent[] event = new Intent[1];
        AvTestSupport.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (SdkControllerService.class.getName().equals(i.getComponent().getClassName())
                        && i.getExtras().get("monitorEventType").toString().endsWith("DETECTION")) {
                    event[0] = i;
                    return true;
                }
            }
            return false;
        });
        Robolectric.buildIntentService(SdkControllerService.class, event[0]).create().handleIntent();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void installShieldAlertQuarantinesOrIgnoresTheNewApp() throws Exception {
        protection = Robolectric.buildService(ActiveProtectionService.class).create();
        EngineTestApks.install(app, "com.example.badsample", EngineTestApks.badSample(tmp.newFile("bad.apk")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.badsample")));

        Intent alert = handleNextEvent();
        assertEquals(InstallShieldAlertActivity.class.getName(), alert.getComponent().getClassName());
        InstallShieldAlertActivity screen = Robolectric.buildActivity(InstallShieldAlertActivity.class, alert).setup().get();
        assertEquals(app.getString(R.string.alert_install_shield_status), ((TextView) screen.findViewById(R.id.StatusText)).getText().toString());
        assertEquals("com.example.badsample", ((TextView) screen.findViewById(R.id.exAppName)).getText().toString());

        // Quarantine hands the app to the antivirus screen's quarantine and closes the alert.
        screen.findViewById(R.id.Button1).performClick();
        assertTrue(screen.isFinishing());
        Intent quarantine = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewAvProtectionActivity.class.getName(), quarantine.getComponent().getClassName());
        assertEquals(2, quarantine.getIntExtra("action", -1));
        assertEquals("com.example.badsample", quarantine.getStringArrayListExtra("packagesToQuarantine").get(0));

        // Ignore, always: the app goes on the ignore list.
        screen = Robolectric.buildActivity(InstallShieldAlertActivity.class, alert).setup().get();
        ((CheckBox) screen.findViewById(R.id.Checkbox1)).setChecked(true);
        screen.findViewById(R.id.Button2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("com.example.badsample", IgnoreListManager.getAppAt(app, 0).getPackageName());

        // The antivirus screen, already open, takes the list as a new intent and uninstalls the app.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.badsample", new ColorDrawable(0xffcc0000));
        ActivityController<NewAvProtectionActivity> av = Robolectric.buildActivity(NewAvProtectionActivity.class).setup();
        av.newIntent(quarantine);
        final ShadowActivity.IntentForResult[] uninstall = new ShadowActivity.IntentForResult[1];
        AvTestSupport.waitFor(() -> (uninstall[0] = shadowOf(av.get()).getNextStartedActivityForResult()) != null
                && Intent.ACTION_DELETE.equals(uninstall[0].intent.getAction()));
        assertEquals("package:com.example.badsample", uninstall[0].intent.getDataString());
        shadowOf(app.getPackageManager()).removePackage("com.example.badsample");
        shadowOf(av.get()).receiveResult(uninstall[0].intent, Activity.RESULT_OK, null);
        AvTestSupport.waitFor(() -> !QuarantineManager.isScanning());
    }

    @Test
    public void executionShieldAlertForAStartedApp() throws Exception {
        EngineTestApks.install(app, "com.example.badsample", EngineTestApks.badSample(tmp.newFile("bad.apk")));
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo("com.example.badsample", 1000, new String[] {"com.example.badsample"});
        info.uid = 10100;
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(info);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(processes);
        protection = Robolectric.buildService(ActiveProtectionService.class).create();

        Intent alert = handleNextEvent();
        assertEquals(ExecutionShieldAlertActivity.class.getName(), alert.getComponent().getClassName());
        ExecutionShieldAlertActivity screen = Robolectric.buildActivity(ExecutionShieldAlertActivity.class, alert).setup().get();
        assertEquals(app.getString(R.string.alert_execution_shield_status), ((TextView) screen.findViewById(R.id.StatusText)).getText().toString());

        // Ignore without "always": only for a while.
        screen.findViewById(R.id.Button2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, IgnoreListManager.getAppCount(app));
        assertTrue(com.obdator.engine.TemporaryIgnoreList.isTemporarilyIgnored(app, "com.example.badsample"));
        screen = Robolectric.buildActivity(ExecutionShieldAlertActivity.class, alert).setup().get();
        screen.findViewById(R.id.Button1).performClick();
        assertEquals(NewAvProtectionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(AppMatchStore.getById(app, "com.example.badsample"));
    }

    @Test
    public void fileSystemShieldAlertForFilesInDownload() throws Exception {
        Class<?> manager = Class.forName("com.obdator.engine.FileObserverManager");
        ReflectionHelpers.setStaticField(manager, "observers", null);
        for (Object root : (List) ReflectionHelpers.callStaticMethod(Class.forName("com.obdator.engine.StorageLocator"), "checkRoot")) {
            new File((File) root, Environment.DIRECTORY_DOWNLOADS).mkdirs();
        }
        protection = Robolectric.buildService(ActiveProtectionService.class).create();
        List observers = ReflectionHelpers.getStaticField(manager, "observers");
        FileObserver observer = (FileObserver) observers.get(0);
        File download = new File((String) ReflectionHelpers.callInstanceMethod(observer, "getPath"));
        download.mkdirs();
        // Robolectric's watcher would report the writes late, as MODIFY events that cancel the scans
        // the close events scheduled; it is stopped and the kernel's events are handed over.
        for (Object o : observers) {
            ((FileObserver) o).stopWatching();
        }
        File first = EngineTestApks.badSample(new File(download, "first.apk"));
        File second = EngineTestApks.badSample(new File(download, "second.apk"));
        observer.onEvent(FileObserver.CLOSE_WRITE, first.getName());
        observer.onEvent(FileObserver.CLOSE_WRITE, second.getName());

        // One alert per file found.
        List<String> alerted = new ArrayList<>();
        Intent alert = null;
        for (int i = 0; i < 2; i++) {
            alert = handleNextEvent();
            assertEquals(FileSystemShieldAlertActivity.class.getName(), alert.getComponent().getClassName());
            alerted.add(alert.getStringExtra("path"));
            assertEquals(java.util.Arrays.asList(alert.getStringExtra("path")), alert.getStringArrayListExtra("matches"));
        }
        assertTrue(alerted.contains(first.getPath()) && alerted.contains(second.getPath()));

        FileSystemShieldAlertActivity screen = Robolectric.buildActivity(FileSystemShieldAlertActivity.class, alert).setup().get();
        assertEquals(app.getString(R.string.alert_file_shield_line1_single_threat),
                ((TextView) screen.findViewById(R.id.StatusLine1Text)).getText().toString());
        assertEquals(alert.getStringExtra("path"), ((TextView) screen.findViewById(R.id.exAppName)).getText().toString());

        // Quarantine hands the file to the antivirus screen and closes the alert.
        screen.findViewById(R.id.Button1).performClick();
        assertTrue(screen.isFinishing());
        Intent quarantine = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, quarantine.getIntExtra("action", -1));
        assertEquals(alert.getStringArrayListExtra("matches"), quarantine.getStringArrayListExtra("filesToQuarantine"));

        // Ignore, always: the file goes on the ignore list.
        screen = Robolectric.buildActivity(FileSystemShieldAlertActivity.class, alert).setup().get();
        ((CheckBox) screen.findViewById(R.id.Checkbox1)).setChecked(true);
        screen.findViewById(R.id.Button2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(alert.getStringExtra("path"), IgnoreListManager.getFileAt(app, 0).getFilePath());
    }

    @Test
    public void fileSystemShieldAlertForAMountedCardShowsItsFindings() throws Exception {
        protection = Robolectric.buildService(ActiveProtectionService.class).create();
        File card = tmp.newFolder("sdcard2");
        File first = EngineTestApks.badSample(new File(card, "first.apk"));
        File second = EngineTestApks.badSample(new File(card, "second.apk"));
        // The manifest receiver gets it as the system hands it over (Robolectric's copy of its filter drops the file scheme).
        new SystemEventReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));

        Intent alert = handleNextEvent();
        assertEquals(FileSystemShieldAlertActivity.class.getName(), alert.getComponent().getClassName());
        List<String> matches = alert.getStringArrayListExtra("matches");
        assertTrue(matches.toString(), matches.size() == 2 && matches.contains(first.getPath()) && matches.contains(second.getPath()));
        FileSystemShieldAlertActivity screen = Robolectric.buildActivity(FileSystemShieldAlertActivity.class, alert).setup().get();
        assertEquals(app.getString(R.string.alert_file_shield_button_view_results), ((TextView) screen.findViewById(R.id.Button2)).getText().toString());
    }

    @Test
    public void dialerShieldAlertCallsAnywayOrCloses() throws Exception {
        java.lang.reflect.Method notify = Class.forName("com.obdator.engine.MonitorEventDispatcher")
                .getMethod("notifyDialerDetection", android.content.Context.class, String.class);
        notify.setAccessible(true);
        notify.invoke(null, app, "19005550100");

        Intent alert = handleNextEvent();
        assertEquals(DialerShieldAlertActivity.class.getName(), alert.getComponent().getClassName());
        DialerShieldAlertActivity screen = Robolectric.buildActivity(DialerShieldAlertActivity.class, alert).setup().get();
        assertEquals(String.format(app.getString(R.string.alert_dialer_shield_status), "19005550100"),
                ((TextView) screen.findViewById(R.id.StatusText)).getText().toString());
        screen.findViewById(R.id.Button1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        screen = Robolectric.buildActivity(DialerShieldAlertActivity.class, alert).setup().get();
        screen.findViewById(R.id.Button2).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:19005550100", call.getDataString());
    }

    /** The next activity the app started of the given class (others, such as browsers, are dropped). */
    private Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void safeBrowsingAlertBlocksOrIgnoresForNowOrForever() throws Exception {
        // A bare host: the ignore list takes it as it is.
        String page = "http://www.malware-domain.test";
        com.obdator.engine.url.UrlCheckLauncher.startCheck(app, new android.os.Handler(Looper.getMainLooper()), page);
        final Intent[] alert = new Intent[1];
        AvTestSupport.waitFor(() -> (alert[0] = started(SafeBrowsingAlertActivity.class)) != null);
        assertEquals("www.malware-domain.test", alert[0].getStringExtra("url"));
        assertEquals(page, alert[0].getStringExtra("originalUrl"));

        // Block: the browser is sent to the safe page.
        SafeBrowsingAlertActivity screen = Robolectric.buildActivity(SafeBrowsingAlertActivity.class, alert[0]).setup().get();
        screen.findViewById(R.id.Button1).performClick();
        assertTrue(screen.isFinishing());
        Intent redirect = AvTestSupport.nextServiceStart(app, "ACTION_REDIRECT_BROWSER");
        assertEquals(com.obdator.engine.url.UrlGuard.getRegionInfo(app), redirect.getStringExtra("url"));
        assertTrue(redirect.getBooleanExtra("block", false));
        Robolectric.buildService(ScanService.class, redirect).create().startCommand(0, 1);

        // Continue this time: back to the page itself.
        screen = Robolectric.buildActivity(SafeBrowsingAlertActivity.class, alert[0]).setup().get();
        screen.findViewById(R.id.Button2).performClick();
        redirect = AvTestSupport.nextServiceStart(app, "ACTION_REDIRECT_BROWSER");
        assertEquals(page, redirect.getStringExtra("url"));
        assertTrue(!redirect.getBooleanExtra("block", true));

        // Never block: the site (a bare host) goes on the URL ignore list.
        screen = Robolectric.buildActivity(SafeBrowsingAlertActivity.class, alert[0]).setup().get();
        screen.findViewById(R.id.Button3).performClick();
        assertTrue(screen.isFinishing());
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < com.obdator.engine.url.UrlIgnoreList.size(app); i++) {
            listed.add(com.obdator.engine.url.UrlIgnoreList.get(app, i).getUrl());
        }
        assertTrue(listed.toString(), listed.contains("www.malware-domain.test"));
    }

    @Test
    public void smsAlertOpensMessagingForTheSenderOrIsDismissed() {
        PrefsStore.setBooleanPref(app, "PREF_CALL_BLOCKING_BLOCK_MALICIOUS_SMS_LINKS", true);
        app.sendOrderedBroadcast(AvTestSupport.sms("+12025550177", "Verify at http://phishing-bank.test/login"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent alert = started(SmsShieldAlertActivity.class);
        assertNotNull(alert);

        SmsShieldAlertActivity screen = Robolectric.buildActivity(SmsShieldAlertActivity.class, alert).setup().get();
        assertEquals(String.format(app.getString(R.string.malicious_sms_from), "+12025550177"),
                ((TextView) screen.findViewById(R.id.StatusLine1Text)).getText().toString());
        screen.findViewById(R.id.Button1).performClick();
        Intent messaging = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, messaging.getAction());
        assertEquals("sms", messaging.getScheme());
        assertEquals("+12025550177", messaging.getData().getSchemeSpecificPart());

        screen = Robolectric.buildActivity(SmsShieldAlertActivity.class, alert).setup().get();
        screen.findViewById(R.id.Button2).performClick();
        assertTrue(screen.isFinishing());
    }
}
