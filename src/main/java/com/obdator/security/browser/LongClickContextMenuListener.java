/*
 * Opens the clicked view's context menu on a long press. It returns true so the press counts as
 * handled and no other long-click action fires.
 */
package com.obdator.security.browser;

import android.view.View;

/**
* onLongClick Listener for context menu
*
*/
class LongClickContextMenuListener implements View.OnLongClickListener {

    final ActivitySecureWebMain activity;

    LongClickContextMenuListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.openContextMenu(view);
        return true;
    }
}
