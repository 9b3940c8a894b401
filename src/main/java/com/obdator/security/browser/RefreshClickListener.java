/*
 * Toggles the main activity's tab gallery on each click; it does not reload the page.
 */
package com.obdator.security.browser;

import android.view.View;

/**
* onClick listener to refresh url
*
*/
class RefreshClickListener implements View.OnClickListener {

    final ActivitySecureWebMain activity;

    RefreshClickListener(ActivitySecureWebMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleTabGallery();
    }
}
