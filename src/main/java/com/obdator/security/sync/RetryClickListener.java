/*
 * Dialog retry button handler that has the activity check the connection again instead of closing.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class RetryClickListener
        implements DialogInterface.OnClickListener {

    final SyncActivity activity;

    RetryClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.checkConnection();
    }
    
}
