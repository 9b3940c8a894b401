package com.obdator.security.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Bookmarks: added from the browser, listed, filtered, sorted, edited, shared, set as start page, opened, deleted, imported. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBookmarksTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        BrowserTestSupport.resetProcessState();
        base = BrowserTestSupport.base();
    }

    /** Fills the bookmark dialog's title and presses OK. */
    private static void saveDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(ViewIds.title_value);
        field.setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(SiteListActivity tab) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tab.adapter.getCount(); i++)
            titles.add(tab.adapter.getItem(i).getTitle());
        return titles;
    }

    @Test
    public void bookmarksFromTheBrowserAreListedEditedAndOpened() throws Exception {
        ActivitySecureWebMain browser = BrowserTestSupport.start(base + "/a.html", null).get();
        BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
        browser.onContextItemSelected(new RoboMenuItem(301));
        saveDialog("Page A");
        browser.addressEdit.setText(base + "/b.html");
        browser.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        BrowserTestSupport.finishLoad(BrowserTestSupport.currentWebView());
        browser.onContextItemSelected(new RoboMenuItem(301));
        saveDialog("Page B");

        browser.onContextItemSelected(new RoboMenuItem(201));
        Intent siteManager = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertTrue(siteManager.getBooleanExtra("BOOKMARKS", false));
        TabBookmarks tab = Robolectric.buildActivity(TabBookmarks.class).setup().get();
        assertEquals(2, tab.adapter.getCount());

        // filter as the search box is typed in, then sort by title
        ((EditText) tab.findViewById(ViewIds.edit_search)).setText("b");
        BrowserTestSupport.idleUntil(() -> tab.adapter.getCount() == 1);
        assertEquals(List.of("Page B"), titles(tab));
        ((EditText) tab.findViewById(ViewIds.edit_search)).setText("");
        BrowserTestSupport.idleUntil(() -> tab.adapter.getCount() == 2);
        tab.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(List.of("Page A", "Page B"), titles(tab));

        // edit, share, start page
        tab.onContextItemSelected(BrowserTestSupport.listItem(204, 1));
        saveDialog("Second page");
        tab.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(List.of("Page A", "Second page"), titles(tab));
        tab.onContextItemSelected(BrowserTestSupport.listItem(202, 1));
        Intent share = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(base + "/b.html", share.getStringExtra(Intent.EXTRA_TEXT));
        tab.onContextItemSelected(BrowserTestSupport.listItem(203, 0));
        assertEquals(base + "/a.html", PreferenceStore.getString(tab, "PREF_BROWSER_START_PAGE"));

        // delete stays deleted
        tab.onContextItemSelected(BrowserTestSupport.listItem(2, 1));
        assertEquals(List.of("Page A"), titles(tab));
        assertEquals(1, SiteManager.getBookmarks(tab, true).size());

        // open: the site manager's result loads the page in the browser's tab
        tab.findViewById(ViewIds.listview_urls);
        android.widget.ListView list = tab.findViewById(ViewIds.listview_urls);
        list.performItemClick(null, 0, 0);
        assertTrue(tab.isFinishing());
        shadowOf(browser).receiveResult(siteManager, Activity.RESULT_OK, shadowOf(tab).getResultIntent());
        assertEquals(base + "/a.html", shadowOf(BrowserTestSupport.currentWebView()).getLastLoadedUrl());
    }

    /** The stock browser's bookmarks, as its provider answers where the platform has one. */
    public static class StockBookmarks extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, "Stock page", "http://stock.example/", 3, 0L, null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void importTakesTheStockBrowsersBookmarks() {
        TabBookmarks tab = Robolectric.buildActivity(TabBookmarks.class).setup().get();
        assertEquals(0, tab.adapter.getCount());
        tab.onOptionsItemSelected(new RoboMenuItem(550));
        assertEquals(0, tab.adapter.getCount());

        ShadowContentResolver.registerProviderInternal("browser", Robolectric.setupContentProvider(StockBookmarks.class));
        // one stock bookmark is already here: the import keeps it unvisited
        SiteManager.addBookmark(tab, "Mine", "http://stock.example/", "http://stock.example/", null);
        tab.onOptionsItemSelected(new RoboMenuItem(550));
        assertEquals(List.of("Stock page"), titles(tab));
        assertEquals("http://stock.example/", tab.adapter.getItem(0).getUrl());
        assertEquals(0, tab.adapter.getItem(0).getDate().getTime());
        assertFalse(SiteManager.getHistory(tab, true).size() > 0);
    }
}
