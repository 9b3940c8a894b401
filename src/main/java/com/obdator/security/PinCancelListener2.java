package com.obdator.security;

import android.content.DialogInterface;

class PinCancelListener2 implements DialogInterface.OnClickListener {
    final PinEntryDialog owner;

    PinCancelListener2(PinEntryDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancels rather than dismisses, so the dialog's cancel handling runs.
        dialog.cancel();
    }
}
