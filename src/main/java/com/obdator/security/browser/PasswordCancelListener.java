/*
 * Cancel listener for PasswordDialog that clears the owner's password and then runs the cancel
 * callback, skipping it when null.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;

class PasswordCancelListener implements DialogInterface.OnCancelListener {

	final PasswordDialog owner;
	final Runnable callback;
	
	PasswordCancelListener(PasswordDialog owner, Runnable callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.password = null;
		if(callback!=null)
			callback.run();
	}
}
