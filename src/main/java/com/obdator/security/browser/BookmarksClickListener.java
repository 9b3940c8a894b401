/*
 * Opens the site manager in bookmarks mode when its view is clicked. Each click builds an intent
 * for ActivitySiteManager with the BOOKMARKS extra set to true and starts it for a result.
 */
package com.obdator.security.browser;

import android.content.Intent;
import android.view.View;

/**
* onClick Listener that opens bookmark manager
*
*/
class BookmarksClickListener implements View.OnClickListener {

    final ActivitySecureWebMain activity;

    BookmarksClickListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final Intent siteManager = new Intent(activity, ActivitySiteManager.class);
        siteManager.putExtra("BOOKMARKS", true);
        // The result comes back to the main activity tagged with request code 5.
        activity.startActivityForResult(siteManager, 5);
    }

}
