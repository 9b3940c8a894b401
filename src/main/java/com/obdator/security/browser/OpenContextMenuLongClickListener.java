/*
 * Opens the activity's context menu for a long-pressed view.
 */
package com.obdator.security.browser;

import android.view.View;

class OpenContextMenuLongClickListener implements View.OnLongClickListener
{
    final ActivitySecureWebMain activity;

    OpenContextMenuLongClickListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public boolean onLongClick(View v)
    {
        activity.openContextMenu(v);
        // True marks the long click as consumed, so no other long-click handling follows.
        return true;
    }
}
