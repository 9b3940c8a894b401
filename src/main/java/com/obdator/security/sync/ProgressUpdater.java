/*
 * Rescales the owner's dialog max to the latest byte total in the chosen unit and shows
 * "current/max unit" numbers; reportProgress posts it through the task's handler.
 */
package com.obdator.security.sync;

import android.view.View;

class ProgressUpdater implements Runnable {
    final FileTransferTask owner;
    final String message;

    ProgressUpdater(FileTransferTask owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.progressDialog.setMax((int) (owner.lastTotalBytes / owner.unitDivisor));
        owner.progressDialog.applyProgressNumberFormat("%d/%d " + message);
        owner.progressDialog.setProgressNumberVisibility(View.VISIBLE);
    }
}
