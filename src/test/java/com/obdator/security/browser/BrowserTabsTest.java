package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** New tab, switching through the tab gallery, closing a tab, the open pages after a restart. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabsTest {

    @Before
    public void setUp() {
        BrowserTestSupport.resetProcessState();
    }

    private static void type(ActivitySecureWebMain activity, String url) {
        activity.addressEdit.setText(url);
        activity.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
    }

    @Test
    public void tabsOpenSwitchCloseAndComeBackAfterRestart() throws Exception {
        String base = BrowserTestSupport.base();
        ActivityController<ActivitySecureWebMain> controller = BrowserTestSupport.start(base + "/a.html", null);
        ActivitySecureWebMain activity = controller.get();
        BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());

        // tab menu "open new tab": the start page in a second tab, then another page typed there
        activity.onContextItemSelected(new RoboMenuItem(402));
        type(activity, base + "/b.html");
        activity.onContextItemSelected(new RoboMenuItem(402));
        assertEquals(4, activity.tabManager.getPageCount());
        assertEquals(3, ActivitySecureWebMain.currentTab.getProgress());

        // the tab-count button opens the gallery; picking the first tab switches to it
        View tabButton = activity.findViewById(ViewIds.tab_manager);
        tabButton.performClick();
        assertEquals(View.VISIBLE, activity.pageGallery.getVisibility());
        activity.pageGallery.performItemClick(null, 1, 1);
        assertEquals(View.GONE, activity.pageGallery.getVisibility());
        assertEquals(base + "/a.html", ActivitySecureWebMain.currentTab.getUrl());
        assertEquals(base + "/a.html", activity.addressEdit.getText().toString());

        // the close mark on the third tab's thumbnail closes it
        View item = activity.thumbnailAdapter.getView(3, null, activity.pageGallery);
        item.findViewById(ViewIds.image_close).performClick();
        assertEquals(3, activity.tabManager.getPageCount());
        assertEquals("2", ((android.widget.Button) tabButton).getText().toString());

        // a new process: the two open pages come back, the first one shown
        controller.pause().stop().destroy();
        BrowserTestSupport.resetProcessState();
        activity = BrowserTestSupport.start("about:blank", null).get();
        assertEquals(3, activity.tabManager.getPageCount());
        assertEquals(base + "/a.html", ((BrowserTab) activity.tabManager.getPages().get(1)).getUrl());
        assertEquals(base + "/b.html", ((BrowserTab) activity.tabManager.getPages().get(2)).getUrl());
        assertEquals(1, ActivitySecureWebMain.currentTab.getProgress());
        assertEquals(base + "/a.html", shadowOf(BrowserTestSupport.currentWebView()).getLastLoadedUrl());
    }

    @Test
    public void manyTabsKeepFourWebViewsAndGalleryRedrawsKeepThumbnails() throws Exception {
        String base = BrowserTestSupport.base();
        ActivitySecureWebMain activity = BrowserTestSupport.start(base + "/a.html", null).get();
        BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
        for (int n = 0; n < 5; n++) {
            activity.onContextItemSelected(new RoboMenuItem(402));
            BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
        }
        assertEquals(7, activity.tabManager.getPageCount());
        int live = 0;
        for (Object page : activity.tabManager.getPages())
            if (page instanceof SecureBrowserTab && ((SecureBrowserTab) page).hasFavicon())
                live++;
        assertEquals(4, live);
        assertTrue(((BrowserTab) activity.tabManager.getPages().get(6)).hasFavicon());

        // the gallery reuses an item view for another tab; the first tab's thumbnail stays usable
        BrowserTab first = (BrowserTab) activity.tabManager.getPages().get(1);
        View item = activity.thumbnailAdapter.getView(1, null, activity.pageGallery);
        activity.thumbnailAdapter.getView(2, item, activity.pageGallery);
        assertFalse(first.getFaviconDrawable().getBitmap().isRecycled());
    }
}
