/*
 * Refresh button handler that reruns the activity's startup task, reloading the sync screen's
 * state on demand.
 */
package com.obdator.security.sync;

import android.view.View;

class RefreshClickListener
        implements View.OnClickListener {

    final SyncActivity activity;

    RefreshClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.runStartupTask();
    }
    
}
