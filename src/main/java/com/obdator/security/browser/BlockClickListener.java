package com.obdator.security.browser;

import android.view.View;

import com.obdator.security.browser.analytics.FlurryWrapper;

/**
* onClick Listener for blocking url
*
*/
class BlockClickListener implements View.OnClickListener {

    final ActivitySWBAlert activity;

    BlockClickListener(ActivitySWBAlert activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Logged under logError with the URL.
        FlurryWrapper.logError("Secure Browsing: Block", "url", activity.url);
        // Passes true to proceed, unlike temporary block and never block, which pass false.
        activity.proceed(true);
        activity.finish();
    }
}
