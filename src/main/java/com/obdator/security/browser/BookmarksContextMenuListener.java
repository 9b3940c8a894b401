/*
 * Builds the bookmarks context menu. It sets the header title here, then lets the main activity
 * add the entries themselves through addBookmarkItems.
 */
package com.obdator.security.browser;

import android.view.ContextMenu;
import android.view.View;

/**
* Creates the bookmarks context menu
*
*/
class BookmarksContextMenuListener implements View.OnCreateContextMenuListener {

    final ActivitySecureWebMain activity;

    BookmarksContextMenuListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(BrowserStrings.browser_bookmarks_menu);
        activity.addBookmarkItems(menu);
    }
}
