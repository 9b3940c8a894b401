/*
 * Removes the app held in the details activity's static pendingApp from the ignore list and closes
 * the screen. With no pending app the click does nothing and the screen stays open.
 */
package com.obdator.security;

import android.view.View;

import com.obdator.engine.IgnoreListManager;

class IgnoreAppDetailsRemoveClickListener implements View.OnClickListener {
    final NewIgnoreAppDetailsActivity activity;

    IgnoreAppDetailsRemoveClickListener(NewIgnoreAppDetailsActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (NewIgnoreAppDetailsActivity.pendingApp != null) {
            IgnoreListManager.removeApp(activity.getApplicationContext(), NewIgnoreAppDetailsActivity.pendingApp);
            activity.finish();
        }
    }
}
