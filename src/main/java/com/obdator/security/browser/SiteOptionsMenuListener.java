package com.obdator.security.browser;

import android.view.View;

class SiteOptionsMenuListener implements View.OnCreateContextMenuListener
{
    final ActivitySecureWebMain activity;

    SiteOptionsMenuListener(ActivitySecureWebMain secureWeb)
    {
        activity = secureWeb;
    }

    @Override
    public void onCreateContextMenu(
            android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the header is set here. The items come from the activity's addSiteOptionsItems.
        menu.setHeaderTitle(activity.getString(BrowserStrings.browser_site_options));
        activity.addSiteOptionsItems(menu);
    }
}
