package com.obdator.security.browser;

import android.view.View;

/**
 * Opens the context menu when a view of a ViewUrlContents is long clicked.
 */
class ViewUrlLongClickListener implements View.OnLongClickListener {
    final ViewUrlContents contents;

    ViewUrlLongClickListener(ViewUrlContents contents) {
        this.contents = contents;

    }

    @Override
    public boolean onLongClick(View v) {
        contents.openContextMenu(v);
        // Returning true consumes the long click, so no other long-click handling runs.
        return true;
    }
}
