package com.obdator.security.sync;

import android.util.Pair;

import java.util.Comparator;

/**
 * Orders the (name, url) pairs of the group choice dialog by name.
 */
class PairComparator implements Comparator {
    final BrowseLocalBaseActivity owner;

    PairComparator(BrowseLocalBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return ((String) ((Pair) o1).first).compareTo((String) ((Pair) o2).first);
    }
}
