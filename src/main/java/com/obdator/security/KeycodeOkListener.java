/*
 * OK button on the keycode dialog: it copies the field's text, dashes included, into the
 * activity's keycode, starts KeycodeActivationTask, then dismisses the dialog.
 */
package com.obdator.security;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class KeycodeOkListener implements View.OnClickListener {

	final KeycodeActivationActivity activity;
	final EditText keycodeField;
	final Dialog dialog;

	KeycodeOkListener(KeycodeActivationActivity ctx, EditText text, Dialog d) {
		activity = ctx;
		keycodeField = text;
		dialog = d;
	}

	@Override
	public void onClick(View v) {

		activity.keycode = keycodeField.getText().toString();
		new KeycodeActivationTask(activity).execute((Void[]) null);
		dialog.dismiss();
	}

}
