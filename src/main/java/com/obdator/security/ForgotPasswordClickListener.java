package com.obdator.security;

import android.app.AlertDialog;
import android.view.View;

import com.obdator.security.complete.R;

/**
 * Shows an informational dialog whose single OK button only closes it.
 */
class ForgotPasswordClickListener implements View.OnClickListener {
		
	final LockDownActivity activity;
	
	ForgotPasswordClickListener(final LockDownActivity activity) {
		this.activity = activity;
	}
	public void onClick(View view) {
		AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
		dialog.setTitle(this.activity.getResources().getString(R.string.lockdown_forgot_password_title));
		dialog.setMessage(this.activity.getResources().getString(R.string.lockdown_forgot_password_body));
		dialog.setButton(this.activity.getResources().getString(R.string.ok), new DismissClickListener(this));
		dialog.show();
	}

}
