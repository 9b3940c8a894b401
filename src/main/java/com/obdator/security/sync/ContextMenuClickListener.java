/*
 * Opens the activity's context menu for whichever view was clicked, used as a plain click handler.
 */
package com.obdator.security.sync;

import android.view.View;

class ContextMenuClickListener implements View.OnClickListener {
    final SyncActivity activity;

    ContextMenuClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openContextMenu(v);
    }
}
