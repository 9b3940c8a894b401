/*
 * Handles the alert's Never Block button. It adds the URL to the ignore list, logs the choice with
 * the full URL, lets the activity proceed with false, and closes the alert.
 */
package com.obdator.security.browser;

import android.view.View;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlIgnoreList;
import com.obdator.security.browser.analytics.FlurryWrapper;

/**
* onClick Listener for "Never Block"
*
*/
class NeverBlockClickListener implements View.OnClickListener {

    final ActivitySWBAlert activity;

    NeverBlockClickListener(ActivitySWBAlert activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String url = activity.url;
        // For any result except KnownBadPage, only the part before the first slash is stored; for
        // example, example.com/a/b becomes example.com. Known bad pages keep the full URL.
        if(activity.result != ThreatType.KnownBadPage && url.indexOf("/") >= 0) url = url.substring(0, url.indexOf("/"));
        // The last argument is true for every result except KnownBadPage, which are the same cases
        // where the URL may be shortened.
        UrlIgnoreList.add(activity.getApplicationContext(), url, activity.result, (activity.result != ThreatType.KnownBadPage));
        FlurryWrapper.logError("Secure Browsing: Never Block", "url", activity.url);
        activity.proceed(false);
        activity.finish();
    }
}
