/*
 * Dialog click handler that marks a restore as in progress and opens the system application
 * settings screen with request code 2.
 */
package com.obdator.security;

class OpenAppSettingsListener implements android.content.DialogInterface.OnClickListener {
    final NewQuarantineItemDetailsActivity activity;

    OpenAppSettingsListener(NewQuarantineItemDetailsActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.content.DialogInterface d, int id)
    {
        Logger.debug("WebrootSecurity", "Going to Application Settings screen");
        // QuarantineRestoreFinishRunnable reads this flag and prompts for an Unknown Sources reset
        // instead of finishing.
        this.activity.restoreInProgress = true;
        android.content.Intent intent = new android.content.Intent("android.settings.APPLICATION_SETTINGS");
        this.activity.startActivityForResult(intent, 2);
        return;
    }
}
