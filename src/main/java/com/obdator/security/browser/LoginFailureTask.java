/*
 * Handles a failed login on the UI thread by showing the error. For the two error strings tested,
 * it reopens the login dialog prefilled with the stored credentials. Otherwise it wipes those
 * credentials and sends the pending action back through runWhenUnlocked.
 */
package com.obdator.security.browser;

import android.widget.Toast;

class LoginFailureTask implements Runnable {
	final LoginCallback callback;
	final String message;

	LoginFailureTask(LoginCallback loginCallback, String message) {
		this.callback = loginCallback;
		this.message = message;
	}
	
	public void run() {
		Toast.makeText(callback.context, message, Toast.LENGTH_LONG).show();
		if ("googleauthrequired".equals(message)
				|| "googleauthfailed".equals(message)) {
			LastPassHelper.showAuthDialog(callback.activity,
				LastPassHelper.pendingAction, PreferenceStore.getString(
					callback.activity, "PREF_LP_USERNAME"),
				PreferenceStore.loadLastPassPassword(callback.activity));
		} else {
			// require password
			PreferenceStore.putString(callback.activity,
					"PREF_LP_USERNAME", "");
			PreferenceStore.putString(callback.activity, 
					"PREF_LP_PW", "");
			// With loggedIn false, this posts ShowLoginDialogTask, which shows an empty login
			// dialog.
			LastPassHelper.runWhenUnlocked(callback.activity,
					LastPassHelper.pendingAction, null); // no cancel action
		}
	}
}
