/*
 * Button handler for the "get complete app" dialog; its click does nothing itself, so pressing the
 * button only closes the dialog.
 */
package com.obdator.security;

import android.content.DialogInterface;

class DismissListener
implements DialogInterface.OnClickListener {
    final KeycodeActivationTask task;

    DismissListener(KeycodeActivationTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
