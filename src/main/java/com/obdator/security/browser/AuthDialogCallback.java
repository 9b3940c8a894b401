/*
 * Runs when the login dialog is confirmed. It copies the dialog's username and password into
 * stored preferences first, because loginWithCredentials reads them back from there, and then
 * starts a login with the dialog's token and trusted flag.
 */
package com.obdator.security.browser;

import com.obdator.security.browser.analytics.SecureLog;

/*
 * For usage in conjunction with LastPassLoginDialog.
 */
final class AuthDialogCallback implements Runnable {

	final BaseBrowserActivity activity;
	final Runnable onSuccess;

	AuthDialogCallback(BaseBrowserActivity activity, Runnable onSuccess) {
		this.activity = activity;
		this.onSuccess = onSuccess;
	}

	public void run() {
		try {
			String username = LastPassHelper.pendingAuthDialog.getUsername();
			PreferenceStore.putString(activity,
					"PREF_LP_USERNAME", username);
			String password = LastPassHelper.pendingAuthDialog.getPassword();
			PreferenceStore.saveLastPassPassword(activity, password);
			String otpauth_token = LastPassHelper.pendingAuthDialog.getToken();
			boolean trusted = LastPassHelper.pendingAuthDialog.isTrusted();
			LastPassHelper.loginWithCredentials(activity, onSuccess,
					otpauth_token, trusted);
			LastPassHelper.unlockPending = true; // (prompt for master pw next)
		} catch (Exception e) {
			SecureLog.error("Error authenticating");
		}
		// Runs after any caught exception too, so the finished dialog does not stay in
		// pendingAuthDialog.
		LastPassHelper.pendingAuthDialog = null;
	}
}
