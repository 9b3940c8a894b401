/*
 * OK button of the activation success dialog. It opens MainActivity and then finishes the
 * activation activity, so Back does not return to the activation screen.
 */
package com.obdator.security;

import android.content.DialogInterface;
import android.content.Intent;

class OpenMainActivityListener
implements DialogInterface.OnClickListener {
    final KeycodeActivationTask task;

    OpenMainActivityListener(KeycodeActivationTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.task.activity.startActivity(new Intent(this.task.activity, MainActivity.class));
        this.task.activity.finish();
    }
}
