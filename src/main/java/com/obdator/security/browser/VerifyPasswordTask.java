/*
 * Success action of the password dialog: it checks the typed password against the vault and then
 * runs either the wrapped task or the failure task.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.widget.Toast;

final class VerifyPasswordTask implements Runnable {
	final Context context;
	final Runnable onFailure;
	final Runnable onSuccess;

	VerifyPasswordTask(Context context, Runnable onFailure,
			Runnable onSuccess) {
		this.context = context;
		this.onFailure = onFailure;
		this.onSuccess = onSuccess;
	}

	public void run() {
		// Cleared first, so needsPasswordPrompt stops suppressing prompts whatever the result.
		LastPassHelper.passwordPrompting = false;
		if (!LastPassHelper.lastPass.verify_password(LastPassHelper.passwordDialog
				.getPassword())) {
			Toast.makeText(context, BrowserStrings.browser_invalidpassword, Toast.LENGTH_LONG).show();
			// While unlockPending is still true, this makes the next needsPasswordPrompt call ask
			// again.
			LastPassHelper.sessionTimedOut = true;
			// follow up task
			if (onFailure != null) {
				onFailure.run();
			}
		} else {
			if (onSuccess != null) {
				onSuccess.run();
			}
		}
	}
}
