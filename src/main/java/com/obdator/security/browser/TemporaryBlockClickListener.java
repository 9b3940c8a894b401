package com.obdator.security.browser;

import android.view.View;

import com.obdator.security.browser.analytics.FlurryWrapper;

/**
* onClick Listener class for Temporary block
*
*/
class TemporaryBlockClickListener implements View.OnClickListener {

    final ActivitySWBAlert activity;

    TemporaryBlockClickListener(ActivitySWBAlert activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Same as block except proceed gets false.
        FlurryWrapper.logError("Secure Browsing: Temporary Block", "url", activity.url);
        activity.proceed(false);
        activity.finish();
    }
}
