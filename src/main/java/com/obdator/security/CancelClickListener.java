package com.obdator.security;

import android.content.Intent;
import android.view.View;

/**
 * The settings lock's cancel button: leaves the protected settings for the home screen instead of
 * returning to them.
 */
class CancelClickListener implements View.OnClickListener {

	final SettingsBlockActivity activity;

	CancelClickListener(final SettingsBlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(home);
		activity.finish();
	}
}
