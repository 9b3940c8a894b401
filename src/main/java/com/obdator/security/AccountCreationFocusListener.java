/*
 * Dialog button listener that, whichever button is pressed, moves input focus back to the text
 * field it was built with.
 */
package com.obdator.security;

import android.content.DialogInterface;
import android.widget.EditText;

class AccountCreationFocusListener implements DialogInterface.OnClickListener {

	final AccountCreationActivity activity;
	final EditText field;
	
	AccountCreationFocusListener(AccountCreationActivity ctx, EditText text) {
		activity = ctx;
		field = text;
	}
	
 	@Override
	public void onClick(DialogInterface dialog, int which) {
		field.requestFocus();
	}

}
