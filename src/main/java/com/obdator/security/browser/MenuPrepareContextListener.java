/*
 * Fills a view's context menu by running the main activity's onPrepareOptionsMenu on it. The
 * context menu then offers the same items that method sets up for the options menu.
 */
package com.obdator.security.browser;

import android.view.ContextMenu;
import android.view.View;

/**
* Fills the context menu with the options menu items
*
*/
class MenuPrepareContextListener implements View.OnCreateContextMenuListener {

    final ActivitySecureWebMain activity;

    MenuPrepareContextListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activity.onPrepareOptionsMenu(menu);
    }
}
