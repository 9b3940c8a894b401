/*
 * Cancel handler for the password prompt. It finishes the activity only when one was given and
 * finishOnCancel is set; otherwise canceling just closes the prompt.
 */
package com.obdator.security;

import android.app.Activity;
import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnCancelListener {
		final Activity activity;
		final boolean finishOnCancel;
		
		PasswordCancelListener(Activity a, boolean f) {
			activity = a;
			finishOnCancel = f;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if (activity != null && finishOnCancel)
				activity.finish();
		}
		
	}
