package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.obdator.security.browser.contentmanagement.ImageManagerActivity;
import com.obdator.security.browser.contentmanagement.SiteAccessPatterns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Image suppression from the image manager, and the site access patterns. */
@RunWith(RobolectricTestRunner.class)
public class BrowserContentPolicyTest {

    private String base;
    private ActivitySecureWebMain browser;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        base = BrowserTestSupport.base();
        browser = BrowserTestSupport.start(base + "/a.html", null).get();
        webView = BrowserTestSupport.currentWebView();
        BrowserTestSupport.finishLoad(webView);
    }

    @Test
    public void imageManagerPatternsSuppressImagesOnMatchingSites() {
        assertTrue(webView.getSettings().getLoadsImagesAutomatically());
        RoboMenu menu = new RoboMenu(browser);
        browser.onPrepareOptionsMenu(menu);
        browser.onOptionsItemSelected(menu.findItem(1014));
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        ImageManagerActivity manager = Robolectric.buildActivity(ImageManagerActivity.class, started.intent).setup().get();
        ((EditText) manager.findViewById(ViewIds.site_patterns)).setText("127.0.0.*\nimages.example");
        manager.findViewById(ViewIds.button_save).performClick();
        assertTrue(manager.isFinishing());
        shadowOf(browser).receiveResult(started.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());

        assertFalse(webView.getSettings().getLoadsImagesAutomatically());
        assertFalse(((SecureBrowserTab) ActivitySecureWebMain.currentTab).isContentAllowed());
        // the patterns are kept: the manager shows them again
        ImageManagerActivity again = Robolectric.buildActivity(ImageManagerActivity.class).setup().get();
        assertEquals("127.0.0.*\nimages.example", ((EditText) again.findViewById(ViewIds.site_patterns)).getText().toString());
    }

    @Test
    public void siteAccessPatternsAllowEverythingUntilSetThenOnlyTheirSites() {
        SecureBrowserTab tab = (SecureBrowserTab) ActivitySecureWebMain.currentTab;
        tab.onPageStarted(webView, "http://other.example/page", null);
        assertEquals(base + "/a.html", shadowOf(webView).getLastLoadedUrl());

        SiteAccessPatterns patterns = SiteAccessPatterns.getInstance(browser);
        patterns.setSitesFromText("127.0.0.1");
        patterns.saveToPreferences(browser);
        tab.onPageStarted(webView, base + "/b.html", null);
        assertEquals(base + "/a.html", shadowOf(webView).getLastLoadedUrl());
        tab.onPageStarted(webView, "http://other.example/page", null);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        // with a block page set, a page with no host goes there too
        PreferenceStore.putString(browser, "PREF_BROWSER_BLOCK_URL", base + "/b.html");
        tab.onPageStarted(webView, "data:text/html,hello", null);
        assertEquals(base + "/b.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(patterns.getSites());
    }
}
