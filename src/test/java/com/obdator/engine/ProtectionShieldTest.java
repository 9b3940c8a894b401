package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.Settings;

import com.obdator.engine.common.PreferenceStore;
import com.obdator.standins.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Active protection as ActiveProtectionService runs it: shield events reach the handler class the
 * app registers through ProtectionIntentService.startForegroundRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionShieldTest {
    /** The app's event handler (SdkControllerService in the app). */
    public static class EventHandler extends ProtectionIntentService {
        @Override
        protected void onHandleIntent(Intent intent) {
        }
    }

    private Application app;
    private ServiceController<ActiveProtectionService> service;
    private final List<Intent> events = new ArrayList<>();
    private final List<String> notified = new ArrayList<>();

    private final ActiveProtectionListener protectionListener = new ActiveProtectionListener() {
        public void onAppInstalled(String packageName) { notified.add("installed " + packageName); }
        public void onAppReplaced(String packageName) { notified.add("replaced " + packageName); }
        public void onAppRemoved(String packageName) { notified.add("removed " + packageName); }
        public void onScanStarted(String path, String shieldName) { notified.add("start " + path); }
        public void onScanComplete(String path, String shieldName) { notified.add("complete " + path); }
        public void onThreatDetected(String path, String shieldName, DefinitionMetadata metadata) { notified.add("threat " + path); }
        public void onThreatCleared(String path, String shieldName, DefinitionMetadata metadata) { notified.add("cleared " + path); }
        public void onItemsFound(MalwareFoundItemFile[] items) { notified.add("items " + items.length); }
        public void onUsbDebugChanged(boolean enabled) { notified.add("usbdbg"); }
        public void onUnknownSourcesChanged(boolean enabled) { notified.add("unksrc"); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test starts as a new process of the app would
        EngineTestState.newProcess();
        MonitorEventDispatcher.monitorClass = null;
        StandIns.start(app);
        ActiveProtectionNotifier.addListener(protectionListener);
        // the app's start path: ScanService -> SdkControllerService.startSdkService
        ProtectionIntentService.startForegroundRequest(app, EventHandler.class,
                new NotificationBuilder(app, android.R.drawable.ic_dialog_alert, "Protected", "Shields on", "Protected", Application.class)
                        .setNotificationId(1));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        ActiveProtectionNotifier.removeListener(protectionListener);
    }

    private void startProtection() {
        service = Robolectric.buildService(ActiveProtectionService.class).create();
    }

    /** Collects the shield events sent so far; true once one of the given type has been seen. */
    private boolean sawEvent(ProtectionEventType type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (EventHandler.class.getName().equals(intent.getComponent().getClassName())) {
                events.add(intent);
            }
        }
        return find(type) != null;
    }

    private Intent find(ProtectionEventType type) {
        for (Intent e : events) {
            if (MonitorEventDispatcher.getEventType(e) == type) {
                return e;
            }
        }
        return null;
    }

    private Intent awaitEvent(ProtectionEventType type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!sawEvent(type) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return find(type);
    }

    /** A real APK (built by aapt) with two root entries of the same name, which the engine flags. */
    private static File badApk(File dir, String packageName) throws Exception {
        return EngineTestApks.withDuplicateRootEntry(EngineTestApks.build(new File(dir, "built"), packageName, 1), new File(dir, packageName + ".apk"));
    }

    private void installPackage(String packageName, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installShieldScansAddedPackage() throws Exception {
        startProtection();
        installPackage("com.example.dropper", "Dropper", badApk(app.getCacheDir(), "com.example.dropper"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.dropper")));

        Intent detection = awaitEvent(ProtectionEventType.IS_DETECTION);
        assertNotNull(events.toString(), detection);
        assertEquals("com.example.dropper", IntentExtras.getDetailText(detection));
        assertEquals("Dropper", IntentExtras.getSourceName(detection));
        assertEquals("Multiple.Dex.Entries", IntentExtras.getDefinitionMetadata(detection).getName());
        assertNotNull(awaitEvent(ProtectionEventType.IS_SCAN_COMPLETE));
        assertNotNull(find(ProtectionEventType.PACKAGE_ADDED));
        assertTrue(notified.toString(), notified.contains("installed com.example.dropper"));
        assertTrue(notified.toString(), notified.contains("threat com.example.dropper"));
    }

    @Test
    public void fileSystemShieldScansDownloadAfterDelay() throws Exception {
        for (Object root : StorageLocator.checkRoot()) {
            new File((File) root, Environment.DIRECTORY_DOWNLOADS).mkdirs();
        }
        startProtection();
        List observers = ReflectionHelpers.getStaticField(FileObserverManager.class, "observers");
        PathFileObserver observer = (PathFileObserver) observers.get(0);
        File apk = new File(observer.getPath(), "com.example.game.apk");
        Files.move(badApk(app.getCacheDir(), "com.example.game").toPath(), apk.toPath());
        try {
            // Robolectric's FileObserver reports only create/modify/delete; the kernel's moved-in
            // event is handed to the observer the manager started on Download.
            observer.onEvent(FileObserver.MOVED_TO, apk.getName());

            assertNotNull(awaitEvent(ProtectionEventType.FSS_FILE_DOWNLOADED));
            long written = System.currentTimeMillis();
            Intent detection = awaitEvent(ProtectionEventType.FSS_DETECTION);
            assertNotNull(events.toString(), detection);
            assertTrue(System.currentTimeMillis() - written >= 1500);
            assertEquals(apk.getPath(), IntentExtras.getFoundItems(detection)[0].getFilePath());
            assertEquals(apk.getPath(), IntentExtras.getFilePath(awaitEvent(ProtectionEventType.FSS_SCAN_COMPLETE)));
            assertTrue(notified.toString(), notified.contains("start " + apk.getPath()));
        } finally {
            apk.delete();
        }
    }

    @Test
    public void executionShieldScansForegroundPackageUnlessTemporarilyIgnored() throws Exception {
        File dir = app.getCacheDir();
        installPackage("com.example.bad", "Bad", badApk(dir, "com.example.bad"));
        installPackage("com.example.allowed", "Allowed", badApk(dir, "com.example.allowed"));
        TemporaryIgnoreList.addTemporaryIgnore(app, "com.example.allowed");
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String p : new String[] { "com.example.bad", "com.example.allowed" }) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(p, 1000 + processes.size(), new String[] { p });
            info.uid = 10100 + processes.size();
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            processes.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(processes);

        startProtection();

        Intent detection = awaitEvent(ProtectionEventType.ES_DETECTION);
        assertNotNull(events.toString(), detection);
        assertEquals("com.example.bad", IntentExtras.getDetailText(detection));
        long end = System.currentTimeMillis() + 5000;
        int completed = 0;
        while (completed < 2 && System.currentTimeMillis() < end) {
            sawEvent(ProtectionEventType.ES_SCAN_COMPLETE);
            completed = 0;
            for (Intent e : events) {
                if (MonitorEventDispatcher.getEventType(e) == ProtectionEventType.ES_SCAN_COMPLETE) {
                    completed++;
                }
            }
            Thread.sleep(50);
        }
        assertEquals(2, completed);
        for (Intent e : events) {
            if (MonitorEventDispatcher.getEventType(e) == ProtectionEventType.ES_DETECTION) {
                assertEquals("com.example.bad", IntentExtras.getDetailText(e));
            }
        }
    }

    @Test
    public void settingsAuditReportsUsbDebuggingAndUnknownSources() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        startProtection();

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.ADB_ENABLED), null);
        assertNotNull(awaitEvent(ProtectionEventType.USBDBG_DETECTION));
        assertEquals(Arrays.asList("usbdbg"), notified);

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS), null);
        assertNotNull(awaitEvent(ProtectionEventType.UNKSRC_DETECTION));
        // each change is reported once
        assertEquals(Arrays.asList("usbdbg", "unksrc"), notified);
    }

    @Test
    public void persistentNotificationWithItsOptionOn() {
        // startForegroundRequest (setUp) passed the engine gate, which turns the persistent option
        // on for the consumer app, and started active protection with the notification and its id
        Intent start = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (ActiveProtectionService.class.getName().equals(i.getComponent().getClassName()) && i.hasExtra("notification")) {
                start = i;
            }
        }
        assertNotNull(start);
        service = Robolectric.buildService(ActiveProtectionService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());

        ProtectionIntentService.stopProtection(app);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent stop = started.get(started.size() - 1);
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void logcatLinesTriggerScansUrlChecksAndUninstallAlarm() throws Exception {
        final List<String> heard = new ArrayList<>();
        ProtectionListenerHolder.setListener(app, new ProtectionListener() {
            public void notifyChanged() { heard.add("uninstall attempt"); }
        });
        PreferenceStore.putBoolean(app, "PREF_DEVICE_ADMINISTRATION_ENABLED", true);
        LogcatScanner scanner = new LogcatScanner(app, new android.os.Handler());

        scanner.processLine("I/PackageManager(  300): Not removing package " + app.getPackageName() + ": has active device admin");
        assertEquals(Arrays.asList("uninstall attempt"), heard);

        ReflectionHelpers.setStaticField(ProtectionServiceManager.class, "scanController", null);
        scanner.processLine("I ActivityManager: Displayed com.example.game/.MainActivity: +630ms");
        assertNotNull(ReflectionHelpers.getStaticField(ProtectionServiceManager.class, "scanController"));
        ProtectionServiceManager.stopScanController();

        // on the listed Kindle models, browsed URLs are read from the log and checked
        final List<String> blocked = new ArrayList<>();
        com.obdator.engine.url.UrlCheckListener urlListener = new com.obdator.engine.url.UrlCheckListener() {
            public boolean onUrlAllowed(String url, com.obdator.engine.url.ThreatType t) { return true; }
            public void onUrlBlocked(String url, com.obdator.engine.url.ThreatType t) { synchronized (blocked) { blocked.add(url); } }
            public boolean onUrlChecked(String url, com.obdator.engine.url.ThreatType t, com.obdator.engine.url.UrlCategory[] c, int r) { return true; }
        };
        com.obdator.engine.url.UrlGuard.addListener(urlListener);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "KFTT");
        try {
            scanner.processLine("I/ActivityManager(  241): Starting activity: Intent { act=android.intent.action.VIEW dat=http://www.malware-domain.test/get cmp=com.android.browser/.BrowserActivity }");
            long end = System.currentTimeMillis() + 10000;
            while (blocked.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(Arrays.asList("http://www.malware-domain.test/get"), blocked);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
            com.obdator.engine.url.UrlGuard.removeListener(urlListener);
            ProtectionListenerHolder.setListener(app, null);
        }
    }
}
