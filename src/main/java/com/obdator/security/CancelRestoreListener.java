/*
 * Dialog click handler that logs that the user cancelled the restore, then closes the quarantine
 * item details activity it was built with.
 */
package com.obdator.security;

class CancelRestoreListener implements android.content.DialogInterface.OnClickListener {
    final NewQuarantineItemDetailsActivity activity;

    CancelRestoreListener(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.content.DialogInterface d, int id)
    {
        Logger.debug("WebrootSecurity", "User cancelled restore");
        this.activity.finish();
        return;
    }
}
