/*
 * Back action on the protection screen. If results are showing, it clears the shared static flag
 * and refreshes state; otherwise it finishes the activity.
 */
package com.obdator.security;

import android.view.View;

class AvProtectionBackOrFinishClickListener implements View.OnClickListener {
    final NewAvProtectionActivity activity;

    AvProtectionBackOrFinishClickListener(NewAvProtectionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (NewAvProtectionActivity.showingResults) {
            NewAvProtectionActivity.showingResults = false;
            activity.refreshState();
        } else {
            activity.finish();
        }
    }
}
