/*
 * Click handler for the lost-phone shield toggle on NewLdpActivity that puts any change behind a
 * password check.
 */
package com.obdator.security;

class LdpPhoneShieldClickListener implements android.view.View.OnClickListener {
    final NewLdpActivity activity;

    LdpPhoneShieldClickListener(NewLdpActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.view.View v) {
        // Resets the toggle to the stored preference, so the click alone changes nothing until
        // request 12345 is handled.
        activity.shieldsToggle.setChecked(PrefsStore.getBooleanPrefOrDefault(this.activity, "PREF_SHIELDS_LOST_PHONE"));
        if (!PasswordCheckTask.isRecentlyVerified(2)) {
            PasswordCheckTask.promptPasswordForAction(this.activity, true, false, 12345);
        } else {
            this.activity.onLicenseResult(true, 12345);
        }
        return;
    }
}
