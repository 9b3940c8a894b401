/*
 * Cancels the PIN dialog when its Cancel button is pressed, so any cancel listener set on that
 * dialog also runs.
 */
package com.obdator.security;

import android.content.DialogInterface;

class PinEntryCancelClickListener implements DialogInterface.OnClickListener {
    final PinEntryDialog owner;

    PinEntryCancelClickListener(PinEntryDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
