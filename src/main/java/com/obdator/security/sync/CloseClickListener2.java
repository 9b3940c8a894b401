package com.obdator.security.sync;

import android.content.DialogInterface;

/**
 * Dialog button that closes the activity.
 */
class CloseClickListener2
        implements DialogInterface.OnClickListener {

    final SyncActivity activity;

    CloseClickListener2(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
    
}
