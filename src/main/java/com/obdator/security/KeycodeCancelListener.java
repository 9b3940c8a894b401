/*
 * Cancel button on the keycode dialog: it only dismisses the dialog, leaving keycode unchanged and
 * starting no activation.
 */
package com.obdator.security;

import android.app.Dialog;
import android.view.View;

class KeycodeCancelListener implements View.OnClickListener {

	final KeycodeActivationActivity activity;
	final Dialog dialog;
	
	KeycodeCancelListener(KeycodeActivationActivity ctx, Dialog d) {
		activity = ctx;
		dialog = d;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
