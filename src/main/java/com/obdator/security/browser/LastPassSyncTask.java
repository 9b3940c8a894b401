package com.obdator.security.browser;

/**
 * Runnable that marks the login dialog as no longer showing, then refreshes the sites tab.
 */
class LastPassSyncTask implements Runnable {
    final TabLastPassSites sites;

    LastPassSyncTask(TabLastPassSites sites) {
        this.sites = sites;

    }

    @Override
    public void run() {
        LastPassLoginDialog.setDialogShowing(false);
        sites.refresh();
    }
}
