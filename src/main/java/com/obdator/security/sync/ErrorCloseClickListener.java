/*
 * Error-dialog button handler that finishes the sync activity, so pressing the button leaves the
 * screen rather than retrying.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class ErrorCloseClickListener
        implements DialogInterface.OnClickListener {

    final SyncActivity activity;

    ErrorCloseClickListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
    
}
