/*
 * Sets the shared static page to camera mode when the tab is clicked, then redraws the sync
 * activity.
 */
package com.obdator.security.sync;

import android.view.View;

class CameraTabClickListener implements View.OnClickListener {
    final SyncActivity activity;

    CameraTabClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SyncActivity.currentPage = SyncMode.CAMERA;
        activity.refreshView();
    }
}
