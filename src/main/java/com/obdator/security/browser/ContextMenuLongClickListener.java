/*
 * Turns a long press on a view into opening that view's context menu through the main activity.
 */
package com.obdator.security.browser;

import android.view.View;

/**
* default long click listener
*
*/
class ContextMenuLongClickListener implements View.OnLongClickListener {

    final ActivitySecureWebMain activity;

    ContextMenuLongClickListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        activity.openContextMenu(view);
        // Returning true consumes the long press, so no other long-click action runs.
        return true;
    }
}
