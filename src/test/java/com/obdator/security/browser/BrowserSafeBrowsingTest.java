package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlGuard;
import com.obdator.engine.url.UrlIgnoreList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A page the URL check (its stand-in lists malware-domain.test) flags: the browser drops it and
 * shows the alert; Block leads to the safe page, Continue this time loads the page once, Never
 * block puts the host on the ignore list.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSafeBrowsingTest {

    private ActivityController<ActivitySecureWebMain> browser;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        ReflectionHelpers.setStaticField(UrlIgnoreList.class, "entries", null);
        browser = BrowserTestSupport.start(BrowserTestSupport.base() + "/a.html", null);
        webView = BrowserTestSupport.currentWebView();
        BrowserTestSupport.finishLoad(webView);
    }

    private void visit(String url) {
        browser.get().addressEdit.setText(url);
        browser.get().addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        BrowserTestSupport.finishLoad(webView);
    }

    /** Waits for the alert the browser starts after the check, and opens it. */
    private ActivitySWBAlert awaitAlert() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(ActivitySWBAlert.class.getName()))
                return Robolectric.buildActivity(ActivitySWBAlert.class, started).setup().get();
            Thread.sleep(10);
        }
        throw new AssertionError("no alert");
    }

    /** Hands the browser the intent the alert started, as the system does for a singleTask activity. */
    private Intent followAlert() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySecureWebMain.class.getName(), intent.getComponent().getClassName());
        browser.newIntent(intent);
        return intent;
    }

    @Test
    public void flaggedPageAlertsThenBlockOrContinueOnce() throws Exception {
        String bad = "http://login.malware-domain.test/start";
        visit(bad);
        ActivitySWBAlert alert = awaitAlert();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ThreatType.KnownBadDomain, alert.result);
        assertEquals("login.malware-domain.test/start", alert.url);

        alert.findViewById(ViewIds.button1).performClick();
        followAlert();
        assertEquals(UrlGuard.getRegionInfo(alert), shadowOf(webView).getLastLoadedUrl());

        visit(bad);
        alert = awaitAlert();
        alert.findViewById(ViewIds.button2).performClick();
        followAlert();
        assertEquals(bad, shadowOf(webView).getLastLoadedUrl());
        BrowserTestSupport.finishLoad(webView);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(bad, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void neverBlockOnHostOnlyAddressIgnoresTheHost() throws Exception {
        String bad = "http://www.malware-domain.test";
        visit(bad);
        ActivitySWBAlert alert = awaitAlert();
        assertEquals("www.malware-domain.test", alert.url);

        alert.findViewById(ViewIds.button3).performClick();
        assertTrue(alert.isFinishing());
        assertEquals(1, UrlIgnoreList.size(alert));
        assertEquals("www.malware-domain.test", UrlIgnoreList.get(alert, 0).getUrl());
        assertTrue(UrlIgnoreList.get(alert, 0).isIgnoreDomain());
        followAlert();
        assertEquals(bad, shadowOf(webView).getLastLoadedUrl());
    }
}
