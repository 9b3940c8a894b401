/*
 * Cancel listener for LastPassLoginDialog. It clears the shared showing flag, drops the owner's
 * password and then runs the cancel callback, which may be null.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;

class LastPassCancelListener implements DialogInterface.OnCancelListener {

	final LastPassLoginDialog owner;
	final Runnable callback;

	LastPassCancelListener(LastPassLoginDialog owner, Runnable callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LastPassLoginDialog.setDialogShowing(false);
		owner.password = null;
		if(callback!=null)
			callback.run();
	}
}
