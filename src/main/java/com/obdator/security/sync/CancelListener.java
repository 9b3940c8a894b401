/*
 * Closes the sync activity when its dialog is cancelled, for example with the back button, so the
 * screen does not stay half set up.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class CancelListener
        implements DialogInterface.OnCancelListener {

    final SyncActivity activity;

    CancelListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
    
}
