package com.obdator.engine.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.obdator.standins.StandIns;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * URL reputation: UrlGuard and the lookup behind it, against the URL-check stand-in, whose list
 * has malware-domain.test (bad domain) and files.example-share.test/trojan.apk (bad page).
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionUrlTest {
    private static final String DEAD_SERVER = "http://127.0.0.1:9/ptc/lookupurl";

    private Application app;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final UrlCheckListener listener = new UrlCheckListener() {
        @Override
        public boolean onUrlAllowed(String url, ThreatType threatType) {
            return true;
        }

        @Override
        public void onUrlBlocked(String url, ThreatType threatType) {
            events.add("blocked " + threatType + " " + url);
        }

        @Override
        public boolean onUrlChecked(String url, ThreatType threatType, UrlCategory[] categories, int confidence) {
            events.add("checked " + threatType + " " + url);
            return true;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The lists are loaded once per process; each test starts from its own files.
        ReflectionHelpers.setStaticField(UrlIgnoreList.class, "entries", null);
        ReflectionHelpers.setStaticField(BlockList.class, "entries", null);
        StandIns.start(app);
        UrlGuard.addListener(listener);
    }

    @After
    public void tearDown() {
        UrlGuard.removeListener(listener);
    }

    private void useServer(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_URLCHECK_URL", url).commit();
    }

    @Test
    public void checkStatusAsksTheServer() throws Exception {
        assertEquals(ThreatType.KnownBadDomain, UrlGuard.checkStatus(app, "http://www.malware-domain.test/index.html", 3000));
        assertEquals(ThreatType.KnownBadPage, UrlGuard.checkStatus(app, "http://files.example-share.test/trojan.apk", 3000));
        assertEquals(ThreatType.Clean, UrlGuard.checkStatus(app, "http://files.example-share.test/readme.txt", 3000));
        // an ignored domain covers its subdomains, not another domain that ends in the same letters
        UrlIgnoreList.add(app, "http://bank.test/a", ThreatType.KnownBadDomain, true);
        assertEquals(ThreatType.InIgnoreList, UrlGuard.checkStatus(app, "http://www.bank.test/b", 3000));
        assertEquals(ThreatType.Phishing, UrlGuard.checkStatus(app, "http://phishing-bank.test/login", 3000));
    }

    @Test
    public void checkAndRedirectBlocksListedUrl() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.browser";
        shadowOf(app.getPackageManager()).installPackage(browser);
        String url = "http://login.malware-domain.test/start";

        UrlGuard.checkAndRedirect(app, url);

        assertEquals("blocked KnownBadDomain " + url, events.poll(10, TimeUnit.SECONDS));
        List<String> opened = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            opened.add(started.getComponent().getPackageName() + " " + started.getDataString());
        }
        // the block page at once, then the blank page the flagged URL is replaced with
        assertTrue(opened.toString(), opened.contains("com.android.browser " + UrlGuard.getRegionInfo(app)));
        assertTrue(opened.toString(), opened.get(0).startsWith("com.android.browser http://www.vendor.example/protect/blank.htm")
                || opened.get(1).startsWith("com.android.browser http://www.vendor.example/protect/blank.htm"));
    }

    @Test
    public void secureBrowsingPassesIgnoredUrlAndBlocksBlockListWithoutServer() throws Exception {
        useServer(DEAD_SERVER);
        UrlIgnoreList.add(app, "http://ignored.malware-domain.test/a", ThreatType.KnownBadDomain, true);
        // an item without a url is skipped
        FileOutputStream out = app.openFileOutput("UrlBlockList", 0);
        out.write("{\"array\":[{\"blockDomain\":true},{\"url\":\"blocked-by-user.test\",\"blockDomain\":true}]}".getBytes());
        out.close();

        UrlGuard.openSafeBrowsing(app, "http://ignored.malware-domain.test/b");
        assertEquals("checked InIgnoreList ignored.malware-domain.test/b", events.poll(10, TimeUnit.SECONDS));

        UrlGuard.openSafeBrowsing(app, "http://www.blocked-by-user.test/page");
        assertEquals("blocked InBlockList http://www.blocked-by-user.test/page", events.poll(10, TimeUnit.SECONDS));
        assertTrue(UrlGuard.isIgnoreEnabled());
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void temporaryIgnorePassesForItsTime() throws Exception {
        String url = "http://temp.malware-domain.test/x";
        UrlGuard.addToIgnoreListFor(app, url, 300);
        assertEquals(ThreatType.InIgnoreList, UrlGuard.checkStatus(app, url, 3000));
        Thread.sleep(400);
        assertEquals(ThreatType.KnownBadDomain, UrlGuard.checkStatus(app, url, 3000));
    }

    /** Temporary ignore, then ignore list, block list, trusted hosts, the cache and the server. */
    @Test
    public void lookupOrder() throws Exception {
        FileOutputStream out = app.openFileOutput("UrlBlockList", 0);
        out.write("{\"array\":[{\"url\":\"order.malware-domain.test\",\"blockDomain\":true},{\"url\":\"www.vendor.example\",\"blockDomain\":true}]}".getBytes());
        out.close();
        String url = "http://order.malware-domain.test/p";

        assertEquals(9, new UrlLookup().check(app, url, 3000).resultCode);
        UrlIgnoreList.add(app, url, ThreatType.KnownBadDomain, true);
        assertEquals(8, new UrlLookup().check(app, url, 3000).resultCode);
        UrlIgnoreList.clear(app);
        UrlLookup.addToIgnoreList("order.malware-domain.test/p", 60000L);
        assertEquals(8, new UrlLookup().check(app, url, 3000).resultCode);

        // a trusted host is not looked up, but the block list still comes first
        useServer(DEAD_SERVER);
        assertEquals(9, new UrlLookup().check(app, "http://www.vendor.example/x", 3000).resultCode);
        assertEquals(5, new UrlLookup().check(app, "http://downloads.vendor.example/x", 3000).resultCode);

        // a server answer is cached; an unreachable server gives -1
        StandIns.start(app);
        assertEquals(2, new UrlLookup().check(app, "http://cached.malware-domain.test", 3000).resultCode);
        useServer(DEAD_SERVER);
        assertEquals(2, new UrlLookup().check(app, "http://cached.malware-domain.test", 3000).resultCode);
        assertEquals(-1, new UrlLookup().check(app, "http://uncached.malware-domain.test", 3000).resultCode);
    }
}
