package com.obdator.security;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final ForgotPasswordClickListener owner;
	
	DismissClickListener(final ForgotPasswordClickListener owner) {
		this.owner = owner;
	}
	
	/**
	 * Nothing to do; the dialog closes itself on the button click.
	 */
	public void onClick(DialogInterface dialog, int button) {
		//pass
	}

}
