/*
 * Runnable that restarts the helper's session timer, then starts the site details activity from
 * the sites tab, passing the account's aid as the "aid" extra.
 */
package com.obdator.security.browser;

import android.content.Intent;

import com.dranenix.LPAccount;

class LastPassSiteOpener implements Runnable {
    final TabLastPassSites sites;
    final LPAccount account;

    LastPassSiteOpener(TabLastPassSites sites, LPAccount account) {
        this.sites = sites;
        this.account = account;

    }

    @Override
    public void run() {
        LastPassHelper.startSessionTimer();
        Intent intent = new Intent(sites, ActivityLastPassSiteDetails.class);
        intent.putExtra("aid", account.aid);
        sites.startActivity(intent);
    }
}
