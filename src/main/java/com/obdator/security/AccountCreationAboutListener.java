package com.obdator.security;

import android.content.Intent;
import android.view.View;

/**
 * Listens for clicks on the account creation screen and starts the About activity.
 */
class AccountCreationAboutListener implements View.OnClickListener {

	final AccountCreationActivity activity;
	
	AccountCreationAboutListener(AccountCreationActivity activity) {
		// The activity is kept so it can serve as the Intent's context and start the About screen.
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so any view using this listener opens the same About
		// screen.
		final Intent launchAbout = new Intent(this.activity, NewAboutActivity.class);
		this.activity.startActivity(launchAbout);
	}

}
