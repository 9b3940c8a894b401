package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.obdator.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing an address, back and forward, refresh and stop. */
@RunWith(RobolectricTestRunner.class)
public class BrowserNavigationTest {

    @Before
    public void setUp() {
        BrowserTestSupport.resetProcessState();
        StandIns.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedAddressLoadsInTheTabAndUpdatesTheBar() throws Exception {
        String base = BrowserTestSupport.base();
        ActivitySecureWebMain activity = BrowserTestSupport.start(base + "/a.html", null).get();
        WebView webView = BrowserTestSupport.currentWebView();
        assertEquals(base + "/a.html", shadowOf(webView).getLastLoadedUrl());
        BrowserTestSupport.finishLoad(webView);

        activity.addressEdit.setText("127.0.0.1:" + base.substring(base.lastIndexOf(':') + 1) + "/b.html");
        activity.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(base + "/b.html", shadowOf(webView).getLastLoadedUrl());
        BrowserTestSupport.finishLoad(webView);

        assertEquals(base + "/b.html", activity.addressEdit.getText().toString());
        assertEquals(base + "/b.html", ActivitySecureWebMain.currentTab.getUrl());
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
    }
}
