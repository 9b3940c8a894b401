/*
 * Finishes the call log picker activity when any button of the attached dialog is clicked,
 * whatever that button's index.
 */
package com.obdator.security;

import android.content.DialogInterface;

class PickCallLogClickListener implements DialogInterface.OnClickListener {
    final PickCallLogActivity activity;

    PickCallLogClickListener(PickCallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
