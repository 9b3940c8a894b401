/*
 * A click opens the activity's context menu for the view that was clicked.
 */
package com.obdator.security;

import android.view.View;

class AvProtectionContextMenuClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionContextMenuClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        activity.openContextMenu(view);
    }
}
