/*
 * Sets the shared static page to files mode when the tab is clicked, then redraws the sync
 * activity.
 */
package com.obdator.security.sync;

import android.view.View;

class FilesTabClickListener implements View.OnClickListener {
    final SyncActivity activity;

    FilesTabClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SyncActivity.currentPage = SyncMode.FILES;
        activity.refreshView();
    }
}
