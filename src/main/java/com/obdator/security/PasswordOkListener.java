/*
 * OK handler for the password prompt. It starts a new PasswordCheckTask with a progress dialog and
 * passes the field's current text as the only argument, so the check runs in the task and its
 * result reaches the callback.
 */
package com.obdator.security;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

final class PasswordOkListener implements DialogInterface.OnClickListener {
		final Context context;
		final ResultCallback callback;
		final EditText passwordField;
		
		PasswordOkListener(Context context, ResultCallback callback, EditText passwordField) {
			super();
			this.context = context;
			this.callback = callback;
			this.passwordField = passwordField;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			new PasswordCheckTask(context, true, callback).execute(new String[]{passwordField.getText().toString()});
		}
	}
