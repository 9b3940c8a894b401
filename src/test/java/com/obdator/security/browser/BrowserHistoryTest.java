package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** History: visited pages listed with their visits, filtered, sorted, deleted, saved as a bookmark, cleared. */
@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryTest {

    @Before
    public void setUp() {
        BrowserTestSupport.resetProcessState();
    }

    private static List<String> urls(SiteListActivity tab) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < tab.adapter.getCount(); i++)
            urls.add(tab.adapter.getItem(i).getUrl());
        return urls;
    }

    @Test
    public void visitedPagesAreListedFilteredSortedDeletedBookmarkedAndCleared() throws Exception {
        String base = BrowserTestSupport.base();
        String a = base + "/a.html", b = base + "/b.html";
        ActivitySecureWebMain browser = BrowserTestSupport.start(a, null).get();
        BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
        for (String url : new String[] {b, a}) {
            browser.addressEdit.setText(url);
            browser.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
        }

        TabHistory tab = Robolectric.buildActivity(TabHistory.class).setup().get();
        assertEquals(List.of(a, b), urls(tab));
        assertEquals(2, tab.adapter.getItem(0).getVisits());

        ((EditText) tab.findViewById(ViewIds.edit_search)).setText("b.html");
        BrowserTestSupport.idleUntil(() -> tab.adapter.getCount() == 1);
        assertEquals(List.of(b), urls(tab));
        ((EditText) tab.findViewById(ViewIds.edit_search)).setText("");
        BrowserTestSupport.idleUntil(() -> tab.adapter.getCount() == 2);
        tab.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(List.of(a, b), urls(tab));

        // save the first as a bookmark, delete the second
        tab.onContextItemSelected(BrowserTestSupport.listItem(201, 0));
        assertEquals(1, SiteManager.getBookmarks(tab, true).size());
        assertEquals(a, ((SiteEntry) SiteManager.getBookmarks(tab, false).get(0)).getUrl());
        tab.onContextItemSelected(BrowserTestSupport.listItem(2, 1));
        assertEquals(List.of(a), urls(tab));

        // clear: gone for good, the bookmark kept
        tab.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals(0, tab.adapter.getCount());
        TabHistory reopened = Robolectric.buildActivity(TabHistory.class).setup().get();
        assertEquals(0, reopened.adapter.getCount());
        assertTrue(SiteManager.getHistory(reopened, true).isEmpty());
        assertEquals(1, SiteManager.getBookmarks(reopened, true).size());
    }
}
