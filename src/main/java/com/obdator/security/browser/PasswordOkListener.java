/*
 * OK-button listener for PasswordDialog. It stores the field's text into the owner (an empty
 * string if nothing was typed), hides the keyboard, then runs the callback, which must not be
 * null.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;
import android.widget.EditText;

class PasswordOkListener implements DialogInterface.OnClickListener {
	
	final PasswordDialog owner;
	final EditText input;
	final Runnable callback;
	
	PasswordOkListener(PasswordDialog owner, EditText text,	Runnable callback) {
		this.owner = owner;
		this.input = text;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.password = input.getText().toString();
		PasswordDialog.hideKeyboard(input);
		callback.run();
	}
}
