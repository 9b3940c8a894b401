package com.obdator.security.browser;

import android.view.ContextMenu;
import android.view.View;

/**
 * Adds the copy item to the context menu of a ViewUrlContents view.
 */
class ViewSourceMenuListener implements View.OnCreateContextMenuListener {
    final ViewUrlContents contents;

    ViewSourceMenuListener(ViewUrlContents contents) {
        this.contents = contents;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item id 100 is the value the menu selection handler has to match. Group and order 0 put
        // it first.
        menu.add(0, 100, 0,
                BrowserStrings.view_source_copy);
    }
}
