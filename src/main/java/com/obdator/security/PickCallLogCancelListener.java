/*
 * Finishes the call log picker activity whenever the dialog it is attached to is cancelled, so the
 * picker closes along with it.
 */
package com.obdator.security;

import android.content.DialogInterface;

class PickCallLogCancelListener implements DialogInterface.OnCancelListener {
    final PickCallLogActivity activity;

    PickCallLogCancelListener(PickCallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
