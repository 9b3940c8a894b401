/*
 * Removes the pending item's URL from the URL ignore list and closes the screen. When the static
 * pendingItem is null, the click does nothing and the screen stays open.
 */
package com.obdator.security;

import android.view.View;

import com.obdator.engine.url.UrlIgnoreList;

class IgnoreUrlDetailsRemoveClickListener implements View.OnClickListener {
    final NewIgnoreUrlDetailsActivity activity;

    IgnoreUrlDetailsRemoveClickListener(NewIgnoreUrlDetailsActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (NewIgnoreUrlDetailsActivity.pendingItem != null) {
            UrlIgnoreList.remove(activity.getApplicationContext(), NewIgnoreUrlDetailsActivity.pendingItem.getUrl());
            activity.finish();
        }
    }
}
