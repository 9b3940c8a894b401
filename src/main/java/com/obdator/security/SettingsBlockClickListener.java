package com.obdator.security;

import android.view.View;

/**
 * The settings lock's unlock button: asks for the account password, whose result arrives in
 * SettingsBlockActivity.onResult.
 */
class SettingsBlockClickListener implements View.OnClickListener {

	final SettingsBlockActivity activity;

	SettingsBlockClickListener(final SettingsBlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Pending until a correct password; onDestroy dismisses a dialog still open.
		activity.lockdownPending = true;
		PasswordCheckTask.showPasswordDialog(activity, activity, null, false, false);
	}
}
