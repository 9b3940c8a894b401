/*
 * Click handler for the SIM card watch toggle on NewLdpActivity that puts any change behind a
 * password check.
 */
package com.obdator.security;

class LdpSimCardWatchClickListener implements android.view.View.OnClickListener {
    final NewLdpActivity activity;

    LdpSimCardWatchClickListener(NewLdpActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.view.View v) {
        // Resets the toggle to the stored preference, so the click alone changes nothing until
        // request 77745 is handled.
        activity.simCardToggle.setChecked(PrefsStore.getBooleanPrefOrDefault(this.activity, "PREF_LOST_DEVICE_WATCH_SIMCARD"));
        if (!PasswordCheckTask.isRecentlyVerified(2)) {
            PasswordCheckTask.promptPasswordForAction(this.activity, true, false, 77745);
        } else {
            this.activity.onLicenseResult(true, 77745);
        }
        return;
    }
}
