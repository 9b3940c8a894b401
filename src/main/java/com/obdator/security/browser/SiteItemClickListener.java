package com.obdator.security.browser;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles opening of sites when they are clicked on in the list view.
 */
class SiteItemClickListener implements AdapterView.OnItemClickListener {
    final SiteListActivity activity;

    SiteItemClickListener(SiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // The position indexes the adapter's current, possibly filtered, items. The site opens in
        // the current tab.
        SiteEntry site = (SiteEntry) activity.adapter.getItem(position);
        site.open(activity, false);
    }
}
