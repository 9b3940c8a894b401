/*
 * OK-button handler for the forgot-password information dialog; it does nothing, so a press only
 * closes the dialog.
 */
package com.obdator.security;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final ForgotPasswordListener owner;
	NoOpClickListener(ForgotPasswordListener o) {
		owner = o;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// no-op
	}
	
}
