/*
 * Same as OpenAppSettingsListener except for its request code of 3. It marks a restore in progress
 * and opens the system application settings screen.
 */
package com.obdator.security;

class OpenAppSettingsRequest3Listener implements android.content.DialogInterface.OnClickListener {
    final NewQuarantineItemDetailsActivity activity;

    OpenAppSettingsRequest3Listener(NewQuarantineItemDetailsActivity activity) {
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
        this.activity.startActivityForResult(intent, 3);
        return;
    }
}
