/*
 * Runnable that rebuilds the sites tab's lists from the helper's account list, re-sorts and
 * redisplays them, then restarts the session timer.
 */
package com.obdator.security.browser;

import com.dranenix.LPAccount;

import java.util.Vector;

class LastPassSitesLoader implements Runnable {
    final TabLastPassSites sites;

    LastPassSitesLoader(TabLastPassSites sites) {
        this.sites = sites;
    }

    @Override
    public void run() {
        LastPassHelper.refreshSites(sites);
        Vector accounts = LastPassHelper.getAccounts();

        // Clearing before refilling keeps repeated loads from duplicating entries; visibleSites is
        // then reset to the full list.
        sites.allSites.clear();
        for (Object account1 : accounts) {
            LPAccount account = (LPAccount) account1;
            LastPassSiteEntry se = new LastPassSiteEntry(account);
            sites.allSites.add(se);
        }

        sites.visibleSites.clear();
        sites.visibleSites.addAll(sites.allSites);

        // Sets the global mode that SiteEntry.compare reads, while the adapter itself is sorted
        // with the visits comparator, most-visited first.
        SiteManager.setSortMode(SiteManager.SORT_MODE_DATE);
        sites.adapter.sort(new SiteVisitsComparator(sites));
        sites.adapter.notifyDataSetChanged();

        sites.updateListVisibility();

        LastPassHelper.startSessionTimer();
    }
}
