package com.obdator.security.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.URLUtil;

import com.obdator.security.browser.analytics.FlurryWrapper;
import com.obdator.security.browser.analytics.SecureLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide cache of bookmarks and history over one HistoryDatabase. The lists are static and
 * handed out by reference, so a reload changes what earlier callers hold.
 */
public class SiteManager {
    public static final int SORT_MODE_TITLE = 1;
    public static final int SORT_MODE_VISITS = 2;
    public static final int SORT_MODE_DATE = 3;
    private static int sortMode = SORT_MODE_DATE;
    private static HistoryDatabase database = null;
    private static ArrayList bookmarks = null;
    private static ArrayList history = null;

    public static void setSortMode(int mode) {
        sortMode = mode;
    }

    public static int getSortMode() {
        return sortMode;
    }

    /**
     * Loads the list of bookmarks.
     *
     * @param context The Context that will be used to load the bookmarks.
     * @return The list of bookmarks.
     */
    public static ArrayList getBookmarks(Context context, boolean reload) {
        ensureInitialized(context);

        // An empty list is treated as not loaded and is reread on every call.
        if (reload || bookmarks.size() == 0) {
            reloadBookmarks(context);
        }

        return bookmarks;
    }

    public static byte[] bitmapToBytes(Bitmap icon) {
        byte[] b = null;

        if (icon != null) {
            BitmapDrawable drawable = new BitmapDrawable(icon);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap bitmap = drawable.getBitmap();
            // Stored as JPEG at quality 100, so any transparency in the favicon is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            b = stream.toByteArray();
        }

        return b;
    }

    /**
     * Adds a bookmark.
     *
     * @param context The Context that will be used to add the bookmark.
     * @param title   The title of the bookmark.
     * @param url     The URL of the bookmark.
     * @param icon    The icon of the bookmark.
     */
    public static void addBookmark(Context context, String title, String url, String origUrl, Bitmap icon) {
        FlurryWrapper.logEvent("Add Bookmark");
        ensureInitialized(context);

        int id = database.findHistoryId(url, origUrl);
        byte[] b = null;

        if (icon != null) b = bitmapToBytes(icon);

        // A new row is a bookmark with no visits and date 0. An existing row keeps its id and gets
        // the current time and one more visit.
        if (id == -1) {
            database.insertHistory(title, url, b, Long.valueOf(0), 0, 1);
        } else {
            SiteEntry s = findSiteById(context, id);

            // The visit count comes from the cached lists. If the id is not cached, null is passed
            // for visits.
            Integer v = null;
            if (s != null) {
                v = Integer.valueOf(s.getVisits() + 1);
            }
            database.updateHistory(id, title, url, b, Long.valueOf((new Date()).getTime()), v, Integer.valueOf(1));
        }

    }

    /**
     * Deletes a bookmark.
     *
     * @param context The Context that will be used to delete the bookmark.
     * @param id      The ID of the bookmark.
     */
    public static void deleteBookmark(Context context, int id) {
        ensureInitialized(context);
        database.removeBookmark(id);
    }

    /**
     * Reloads the list of bookmarks.
     *
     * @param context The Context that will be used to reload the bookmarks.
     */
    public static void reloadBookmarks(Context context) {
        ensureInitialized(context);

        bookmarks.clear();

        // Bookmarks and history come from one query. Only rows with bookmark greater than 0 are
        // kept here.
        Cursor db_bookmarks = database.queryHistory();

        if (db_bookmarks != null) {
            try {
                if (db_bookmarks.moveToFirst()) {
                    for (; !db_bookmarks.isAfterLast(); db_bookmarks.moveToNext()) {
                        Integer id = db_bookmarks.getInt(db_bookmarks.getColumnIndex("_id"));
                        String title = db_bookmarks.getString(db_bookmarks.getColumnIndex("title"));
                        String url = unquoteUrl(db_bookmarks.getString(db_bookmarks.getColumnIndex("url")));
                        Date date = new Date(db_bookmarks.getLong(db_bookmarks.getColumnIndex("date")));
                        Integer visit = db_bookmarks.getInt(db_bookmarks.getColumnIndex("visits"));
                        byte[] icon = db_bookmarks.getBlob(db_bookmarks.getColumnIndex("favicon"));
                        Integer book = db_bookmarks.getInt(db_bookmarks.getColumnIndex("bookmark"));

                        boolean isBook = false;
                        if (book > 0) isBook = true;
                        if (isBook) {

                            SiteEntry cur = new SiteEntry(title, url, icon, date, visit.intValue(), isBook, id.intValue());
                            bookmarks.add(cur);
                        }
                    }
                }
            } finally {
                db_bookmarks.close();
            }
        }
    }

    /**
     * HistoryDatabase stores a URL as an SQL literal (in single quotes, with quotes doubled), the
     * form its queries compare against. Entries hand out the URL itself, which is what callers
     * open, share, store as the start page or pass back to addBookmark.
     */
    private static String unquoteUrl(String stored) {
        if (stored != null && stored.length() > 1 && stored.charAt(0) == '\'' && stored.endsWith("'"))
            stored = stored.substring(1, stored.length() - 1).replace("''", "'").replace("\"\"", "\"");
        return stored;
    }

    public static void clearHistory(Context context) {
        ensureInitialized(context);
        database.deleteAllEntries();
    }

    /**
     * Imports the stock browser's bookmarks into the bookmark list.
     *
     * @param context The Context that will be used to import the bookmarks.
     */
    public static void importStockBookmarks(Context context) {
        ensureInitialized(context);
        database.importBookmarks();
        reloadBookmarks(context);
    }

    /**
     * Loads the list of history entries.
     *
     * @param context The Context that will be used to load the history.
     * @return The list of history entries.
     */
    public static ArrayList getHistory(Context context, boolean reload) {
        ensureInitialized(context);

        if (reload || history.size() == 0) {
            reloadHistory(context);
        }

        return history;
    }

    /**
     * The database is created from the first context passed in and opened once. Later calls reuse
     * it.
     */
    public static void ensureInitialized(Context context) {
        if (database == null) {
            database = new HistoryDatabase(context);
            database.open();
        }

        if (history == null) {
            history = new ArrayList();
        }

        if (bookmarks == null) {
            bookmarks = new ArrayList();
        }
    }

    /**
     * Reloads the list of history entries.
     *
     * @param context The Context that will be used to reload the history.
     */
    public static void reloadHistory(Context context) {
        ensureInitialized(context);

        history.clear();

        Cursor db_bookmarks = database.queryHistory();

        if (db_bookmarks != null) {
            try {
                if (db_bookmarks.moveToFirst()) {
                    // i counts every row read, including rows with no visits, so at most 100 rows
                    // are scanned and fewer may be listed.
                    for (int i = 0; !db_bookmarks.isAfterLast() && i < 100; db_bookmarks.moveToNext()) {
                        Integer id = db_bookmarks.getInt(db_bookmarks.getColumnIndex("_id"));
                        String title = db_bookmarks.getString(db_bookmarks.getColumnIndex("title"));
                        String url = unquoteUrl(db_bookmarks.getString(db_bookmarks.getColumnIndex("url")));
                        int visit = db_bookmarks.getInt(db_bookmarks.getColumnIndex("visits"));
                        Date date = new Date(db_bookmarks.getLong(db_bookmarks.getColumnIndex("date")));
                        byte[] icon = db_bookmarks.getBlob(db_bookmarks.getColumnIndex("favicon"));
                        if (visit > 0) {

                            SiteEntry cur = new SiteEntry(title, url, icon, date, visit, false, id.intValue());
                            history.add(cur);
                        }
                        i++;
                    }
                }
            } finally {
                db_bookmarks.close();
            }
        }
    }

    public static SiteEntry findSiteById(Context context, int id) {
        SiteEntry se = null;

        // Only cached entries are searched, history first. An id outside the scanned history rows
        // that is also not bookmarked gives null.
        for (Object aHistory1 : getHistory(context, false)) {
            SiteEntry site = (SiteEntry) aHistory1;

            if (site.getId() == id) {
                se = site;
                break;
            }
        }

        if (se == null) {
            for (Object aBookmarks : getBookmarks(context, false)) {
                SiteEntry cur = (SiteEntry) aBookmarks;

                if (cur.getId() == id) {
                    se = cur;
                    break;
                }
            }
        }

        return se;
    }

    public static void recordVisit(Context context, String title, String url, String origUrl, Bitmap icon) {
        // Returns early only when both URLs are null, or when both are about: URLs.
        if (url == null && origUrl == null) return;

        if (URLUtil.isAboutUrl(origUrl) && URLUtil.isAboutUrl(url)) return;

        ensureInitialized(context);

        byte[] b = null;

        if (icon != null) b = bitmapToBytes(icon);

        int id = database.findHistoryId(url, origUrl);

        if (id == -1) {
            database.insertHistory(title, url, b, Long.valueOf((new Date()).getTime()), 1, 0);
        } else {

            SiteEntry s = findSiteById(context, id);
            if (s != null) {


                // A null stored title is written as "". An empty one is replaced by the new title.
                // Otherwise null goes in for the title.
                if (s.getTitle() == null) database.updateHistory(id, "", url, b, Long.valueOf((new Date()).getTime()), Integer.valueOf(s.getVisits() + 1), null);
                else if (s.getTitle().equals("")) database.updateHistory(id, title, url, b, Long.valueOf((new Date()).getTime()), Integer.valueOf(s.getVisits() + 1), null);
                else database.updateHistory(id, null, url, b, Long.valueOf((new Date()).getTime()), Integer.valueOf(s.getVisits() + 1), null);
            }
            // If the id is not among the cached entries, nothing is updated and only a debug line
            // is logged.
            if (null == s) SecureLog.debug("site not found!");
        }

        // The log row is written whenever the preference is on, even when no history row changed.
        boolean logEnabled = PreferenceStore.getBoolean(context, "PREF_HISTORY_LOG_ENABLED");
        if (logEnabled)
            database.insertHistoryLog(url, Long.valueOf((new Date()).getTime()));

    }

    public static void removeHistoryEntry(Context context, int id) {
        ensureInitialized(context);
        database.deleteHistory(id);
    }

    /**
     * Share website by email/sms/etc
     */
    public static void shareSite(Activity context, String title, String url) {
        FlurryWrapper.logEvent("Share Site");
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, url);
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        // With no app able to take ACTION_SEND, sharing does nothing and shows nothing.
        try {
            context.startActivity(Intent.createChooser(share, context.getString(BrowserStrings.browser_share_page)));
        } catch (ActivityNotFoundException ex) {
            // Do nothing...
        }
    }
}
