/*
 * Lists sites from an LPAccount source and lets the user open one in the browser or view it
 * through its account, and log in or out. refresh empties the lists and hands a loader and a sync
 * task to LastPassHelper.runWhenUnlocked; login only calls refresh again, while logout ends the
 * session first.
 */
package com.obdator.security.browser;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dranenix.LPAccount;

public class TabLastPassSites extends SiteListActivity {

    @Override
    protected void refresh() {
        // Emptying both lists and updating visibility clears what is shown before the helper runs.
        allSites.clear();
        visibleSites.clear();
        updateListVisibility();

        LastPassHelper.runWhenUnlocked(this, new LastPassSitesLoader(this), new LastPassSyncTask(this));
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu,
            View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        SiteEntry entry = visibleSites.get(info.position);
        if (entry != null) {
            menu.setHeaderTitle(entry.getTitle());
            menu.add(0, 1, 0, BrowserStrings.browser_open_in_new_tab);
            menu.add(0, 3, 0, BrowserStrings.browser_viewsite);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Entries here are read as LastPassSiteEntry so their account can be reached.
        LastPassSiteEntry site = (LastPassSiteEntry) adapter.getItem(info.position);
        LPAccount account = site.getAccount();

        boolean handled;
        switch (item.getItemId()) {
            case 1:
                site.openInBrowser(this);
                handled = true;
                break;

            case 3:
                // Without an account nothing opens, yet the item still counts as handled.
                if (account != null) {
                    Runnable target = new LastPassSiteOpener(this, account);
                    // Password-protected accounts run the opener only through requirePassword with
                    // this activity's handler; others open at once.
                    if (account.pwprotect) {
                        LastPassHelper.requirePassword(target, null, this, getHandler());
                    } else {
                        target.run();
                    }
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();

        // Since this runs before each display, the menu offers login or logout according to the
        // current session.
        if (!LastPassHelper.isLoggedIn()) {
            menu.add(0, 101, 0, BrowserStrings.login);
        } else {
            menu.add(0, 102, 0, BrowserStrings.logout);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 101:
                refresh();
                break;
            case 102:
                LastPassHelper.logout(this);
                refresh();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
}
