/*
 * Button listener for the forgot-password notice dialog that does nothing itself, so pressing its
 * button only lets the dialog close.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final ForgotPasswordListener owner;
	
	DismissClickListener(ForgotPasswordListener owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
    // Do nothing
    }
}
