/*
 * OK-button listener for LastPassLoginDialog. It clears the showing flag, copies username,
 * password, token and the trusted state from the view into the owner, hides the keyboard, and then
 * runs the success callback.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class LastPassOkListener implements DialogInterface.OnClickListener {

	final LastPassLoginDialog owner;
	final View view;
	final Runnable callback;

	LastPassOkListener(LastPassLoginDialog owner, View view, Runnable callback) {
		this.owner = owner;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LastPassLoginDialog.setDialogShowing(false);
		owner.username = ((EditText)view.findViewById(ViewIds.edit_username)).getText().toString();
		owner.password = ((EditText)view.findViewById(ViewIds.edit_password)).getText().toString();
		// Token and trusted are read in both modes, since hidden rows still hold their values; the
		// owner's getters ignore them outside token mode.
		owner.token = ((EditText)view.findViewById(ViewIds.edit_token)).getText().toString();
		owner.trusted = ((CheckBox)view.findViewById(ViewIds.trusted)).isChecked();
		LastPassLoginDialog.hideKeyboard(view.findViewById(ViewIds.edit_password));
		// No null check is made, so the caller must supply a success Runnable.
		callback.run();
	}
}
