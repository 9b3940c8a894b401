/*
 * Orders site entries by date, newest first, by delegating to SiteEntry.compareDate; for example,
 * a site dated today sorts before one dated yesterday.
 */
package com.obdator.security.browser;

import java.util.Comparator;

/**
 * Comparator used for sorting items in the site list adapter.
 */
public class SiteDateComparator implements Comparator {

    final SiteListActivity activity;

    protected SiteDateComparator(SiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareByDate((SiteEntry) o1, (SiteEntry) o2);
    }

    public int compareByDate(SiteEntry o1, SiteEntry o2) {
        return o1.compareDate(o2);
    }
}
