/*
 * Makes a plain tap on a view open the activity's context menu for that view, instead of needing a
 * long press.
 */
package com.obdator.security.browser;

import android.view.View;

class OpenContextMenuClickListener implements View.OnClickListener
{
    final ActivitySecureWebMain activity;

    OpenContextMenuClickListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public void onClick(View v)
    {
        activity.openContextMenu(v);
    }
}
