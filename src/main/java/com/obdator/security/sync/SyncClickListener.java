/*
 * View click handler that opens the media browser from the sync screen; it passes nothing on to
 * the activity.
 */
package com.obdator.security.sync;

import android.view.View;

class SyncClickListener
        implements View.OnClickListener {

    final SyncActivity activity;

    SyncClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openMediaBrowser();
    }

}
