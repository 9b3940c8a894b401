/*
 * Builds the tab management context menu: a header plus items with ids 402, 403 and 404 for
 * opening a new tab, closing the current tab and closing all tabs, the ids a selection handler
 * reads through getItemId.
 */
package com.obdator.security.browser;

import android.view.View;

class TabManagementMenuListener implements View.OnCreateContextMenuListener
{
    final ActivitySecureWebMain activity;

    TabManagementMenuListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle(BrowserStrings.browser_tab_management);
        menu.add(0, 402, 0, BrowserStrings.browser_open_new_tab);
        menu.add(0, 403, 0, BrowserStrings.browser_close_current_tab);
        menu.add(0, 404, 0, BrowserStrings.browser_close_all_tabs);
    }
}
