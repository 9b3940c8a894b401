package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typing an address, back and forward, refresh and stop; the preferences a tab's WebView follows. */
@RunWith(RobolectricTestRunner.class)
public class BrowserNavigationTest {

    @Before
    public void setUp() {
        BrowserTestSupport.resetProcessState();
    }

    /** A tap on the address bar's right-hand icon (refresh or stop). */
    private static void tapRightIcon(ActivitySecureWebMain activity) {
        float x = activity.addressEdit.getWidth() - activity.addressEdit.getPaddingRight() - 2;
        activity.addressEdit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
    }

    @Test
    public void typedAddressBackForwardRefreshAndStop() throws Exception {
        String base = BrowserTestSupport.base();
        ActivitySecureWebMain activity = BrowserTestSupport.start(base + "/a.html", null).get();
        WebView webView = BrowserTestSupport.currentWebView();
        assertEquals(base + "/a.html", shadowOf(webView).getLastLoadedUrl());
        BrowserTestSupport.finishLoad(webView);
        assertFalse(activity.backButton.isEnabled());

        // an address without a scheme, completed by the browser
        activity.addressEdit.setText(base.substring("http://".length()) + "/b.html");
        activity.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(base + "/b.html", shadowOf(webView).getLastLoadedUrl());
        SecureBrowserTab tab = (SecureBrowserTab) ActivitySecureWebMain.currentTab;
        tab.onPageStarted(webView, base + "/b.html", null);
        // while the page loads the bar offers stop; a tap there stops without reloading
        android.graphics.drawable.Drawable stopIcon = activity.addressEdit.getCompoundDrawables()[2];
        assertNotNull(stopIcon);
        tapRightIcon(activity);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        BrowserTestSupport.finishLoad(webView);

        assertEquals(base + "/b.html", activity.addressEdit.getText().toString());
        assertNotSame(stopIcon, activity.addressEdit.getCompoundDrawables()[2]);
        assertEquals(base + "/b.html", ActivitySecureWebMain.currentTab.getUrl());
        assertEquals(base + "/b.html", ActivitySecureWebMain.currentTab.getOriginalUrl());
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());

        activity.backButton.performClick();
        BrowserTestSupport.pageShown(webView);
        assertEquals(base + "/a.html", activity.addressEdit.getText().toString());
        assertTrue(activity.forwardButton.isEnabled());
        assertFalse(activity.backButton.isEnabled());

        activity.forwardButton.performClick();
        BrowserTestSupport.pageShown(webView);
        assertEquals(base + "/b.html", activity.addressEdit.getText().toString());
        assertFalse(activity.forwardButton.isEnabled());

        // after the load the same place offers refresh
        tapRightIcon(activity);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void javascriptAndUserAgentPreferencesReachTheTab() throws Exception {
        String base = BrowserTestSupport.base();
        ActivitySecureWebMain activity = BrowserTestSupport.start(base + "/a.html", null).get();
        WebView webView = BrowserTestSupport.currentWebView();
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREF_BROWSER_ENABLE_JAVASCRIPT", false).commit();
        assertFalse(webView.getSettings().getJavaScriptEnabled());

        String agent = activity.getString(BrowserStrings.browser_preference_useragent_desktop_value);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PREF_BROWSER_USER_AGENT", agent).commit();
        WebView recreated = BrowserTestSupport.currentWebView();
        assertNotSame(webView, recreated);
        assertEquals(agent, recreated.getSettings().getUserAgentString());
        assertFalse(recreated.getSettings().getJavaScriptEnabled());
        assertEquals(base + "/a.html", shadowOf(recreated).getLastLoadedUrl());
    }
}
