/*
 * Orders site entries by visit count, highest first, through SiteEntry.compareVisits: an entry
 * with 5 visits precedes one with 2, and equal counts compare as 0.
 */
package com.obdator.security.browser;

import java.util.Comparator;

public class SiteVisitsComparator implements Comparator {
    final SiteListActivity activity;

    protected SiteVisitsComparator(SiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareByVisits((SiteEntry) o1, (SiteEntry) o2);
    }

    public int compareByVisits(SiteEntry o1, SiteEntry o2) {
        return o1.compareVisits(o2);
    }

}
