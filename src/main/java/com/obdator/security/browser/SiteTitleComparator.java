/*
 * Orders site entries by title ignoring case, via SiteEntry.compareTitle, so "apple" sorts before
 * "Banana", where a case-sensitive comparison would put uppercase first.
 */
package com.obdator.security.browser;

import java.util.Comparator;

/**
 * Comparator used for sorting items in the site list adapter.
 */
public class SiteTitleComparator implements Comparator {
    final SiteListActivity activity;

    protected SiteTitleComparator(SiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareByTitle((SiteEntry) o1, (SiteEntry) o2);
    }

    public int compareByTitle(SiteEntry o1, SiteEntry o2) {
        return o1.compareTitle(o2);
    }
}
