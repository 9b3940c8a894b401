package com.obdator.security.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdator.security.browser.analytics.FlurryWrapper;

import java.util.Date;

/**
 * Title, URL, favicon and visit data for one history or bookmark row. compareTo follows the global
 * sort mode in SiteManager.
 */
public class SiteEntry implements Comparable {
    private String title = "";
    private String url = "about:blank";
    private Bitmap icon = null;
    private Date date = null;
    private int visits = 0;
    private boolean bookmarked = false;
    private int id = -1;

    /**
     * Creates and initializes a SiteEntry.
     *
     * @param t    The title of the SiteEntry.
     * @param u    The URL of the SiteEntry.
     * @param icon The encoded favicon of the SiteEntry.
     */
    public SiteEntry(String t, String u, byte[] icon) {
        title = t;
        url = u;

        // The favicon stays null when no bytes are given or they cannot be decoded.
        if (icon != null) {
            this.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
    }

    public SiteEntry(String t, String u, byte[] icon, Date date, int visits, boolean b, int id) {
        title = t;
        url = u;

        if (icon != null) {
            this.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        this.date = date;
        this.visits = visits;
        this.id = id;
        this.bookmarked = b;
    }

    public int getId() {
        return id;
    }

    /**
     * Gets the favicon of the site.
     *
     * @return The favicon.
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Gets the title of the site.
     *
     * @return The title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the URL of the site.
     *
     * @return The URL of the site.
     */
    public String getUrl() {
        // Every apostrophe is removed, so "'a.com'" reads back as "a.com".
        return url.replace("'", "");
    }

    public int getVisits() {
        return visits;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Opens the SiteEntry in the caller activity.
     *
     * @param caller The caller activity.
     */
    public void open(Activity caller, boolean inNewTab) {
        FlurryWrapper.logEvent("Open URL From " + caller.getClass().getSimpleName());
        Intent i = new Intent();

        String stmp = url;
        // A leading apostrophe drops both the first and the last character, whatever it is:
        // "'a.com'" becomes "a.com".
        if (url.length() > 1 && url.charAt(0) == '\'') {
            stmp = url.substring(1, url.length() - 1);
        }
        i.putExtra("url", stmp);
        i.putExtra("inNewTab", inNewTab);

        // An activity hosted inside a parent sets its result on that parent, so the result reaches
        // whoever started the parent.
        Activity parent = caller.getParent();
        if (parent == null) parent = caller;

        parent.setResult(Activity.RESULT_OK, i);

        caller.finish();
    }

    /**
     * Deletes the SiteEntry.
     *
     * @param caller The caller activity.
     */
    public void delete(Context caller) {
        FlurryWrapper.logEvent("Delete URL From " + caller.getClass().getSimpleName());
        // The id refers to a bookmark row or a history row, depending on how this entry was
        // loaded.
        if (bookmarked) SiteManager.deleteBookmark(caller, id);
        else SiteManager.removeHistoryEntry(caller, id);
    }

    @Override
    public int compareTo(Object that) {
        return this.compare((SiteEntry) that);
    }

    /**
     * Most visits first: an entry with 9 visits sorts before one with 3.
     */
    public int compareVisits(SiteEntry that) {
        int r = 0;

        if (this.visits != that.getVisits()) {
            if (this.visits > that.getVisits()) {
                r = -1;
            } else if (this.visits < that.getVisits()) {
                r = 1;
            }
        }
        return r;

    }

    /**
     * Newest first. Both entries need a non-null date, and the three-argument constructor does not
     * set one.
     */
    public int compareDate(SiteEntry that) {
        int r = 0;

        if (this.date.getTime() != that.getDate().getTime()) {
            if (this.date.getTime() > that.getDate().getTime()) {
                r = -1;
            } else if (this.date.getTime() < that.getDate().getTime()) {
                r = 1;
            }
        }
        return r;

    }

    public int compareTitle(SiteEntry that) {
        // case-insensitive ordering by title
        return this.title.compareToIgnoreCase(that.getTitle());
    }

    /**
     * An unknown sort mode makes every pair compare equal.
     */
    public int compare(SiteEntry that) {
        int r = 0;

        if (SiteManager.getSortMode() == SiteManager.SORT_MODE_TITLE) {
            r = this.compareTitle(that);
        } else if (SiteManager.getSortMode() == SiteManager.SORT_MODE_VISITS) {
            r = this.compareVisits(that);
        } else if (SiteManager.getSortMode() == SiteManager.SORT_MODE_DATE) {
            r = this.compareDate(that);
        }
        return r;
    }
}
