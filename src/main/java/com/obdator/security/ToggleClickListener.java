package com.obdator.security;

import android.view.View;

/**
 * The parental controls switch: asks for the account password first; the switch changes in
 * ParentalControlsSettingsActivity.onResult once it is right.
 */
class ToggleClickListener implements View.OnClickListener {

	final ParentalControlsSettingsActivity activity;

	ToggleClickListener(ParentalControlsSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		PasswordCheckTask.showPasswordDialog(activity, activity, activity, true, false);
	}
}
