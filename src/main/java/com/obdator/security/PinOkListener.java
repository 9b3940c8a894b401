/*
 * OK handler for the PIN prompt. It compares the typed text with the stored command PIN, ignoring
 * letter case, and reports true to the callback on a match. On a mismatch it only shows a long
 * toast, so the callback is never told false.
 */
package com.obdator.security;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obdator.security.complete.R;

final class PinOkListener implements DialogInterface.OnClickListener {
		final EditText pinField;
		final Context context;
		final ResultCallback callback;
		
		PinOkListener(EditText pinField, Context context, ResultCallback callback) {
			this.pinField = pinField;
			this.context = context;
			this.callback = callback;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// equalsIgnoreCase returns false for a null argument, so when no PIN is stored every
			// entry counts as wrong.
			if (pinField.getText().toString().equalsIgnoreCase(PasswordManager.getCommandPin(context))) {
				callback.onResult(true);
			}
			else {
				Toast toast = Toast.makeText(context, R.string.pin_incorrect, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
