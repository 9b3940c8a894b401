/*
 * Shows the master password dialog on the handler's thread. The new dialog is stored in
 * LastPassHelper.passwordDialog before it is shown, because VerifyPasswordTask reads the typed
 * password from that field.
 */
package com.obdator.security.browser;

import android.content.Context;

final class ShowPasswordPromptTask implements Runnable {
	final Context context;
	final Runnable onSuccess;
	final Runnable onFailure;

	ShowPasswordPromptTask(Context context, Runnable onSuccess,
			Runnable onFailure) {
		this.context = context;
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
	}
	
	public void run() {
		LastPassHelper.passwordDialog = new PasswordDialog(context);
		LastPassHelper.passwordDialog.showPasswordDialog(context, true,
				onSuccess, onFailure);
	}
}
