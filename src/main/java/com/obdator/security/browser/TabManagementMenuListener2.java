package com.obdator.security.browser;

import android.view.ContextMenu;
import android.view.View;

/**
* Creates the tab management context menu: open new tab, close current tab, close all tabs.
*
*/
class TabManagementMenuListener2 implements View.OnCreateContextMenuListener {

    final ActivitySecureWebMain activity;

    TabManagementMenuListener2(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(BrowserStrings.browser_tab_management);
        // Items 402, 403 and 404 are told apart by these ids when selected.
        menu.add(0, 402, 0, BrowserStrings.browser_open_new_tab);
        menu.add(0, 403, 0, BrowserStrings.browser_close_current_tab);
        menu.add(0, 404, 0, BrowserStrings.browser_close_all_tabs);
    }
}
