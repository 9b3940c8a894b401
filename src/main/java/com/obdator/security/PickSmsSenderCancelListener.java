/*
 * Finishes the SMS sender picker activity when the dialog it listens to is cancelled, closing the
 * picker with it.
 */
package com.obdator.security;

import android.content.DialogInterface;

class PickSmsSenderCancelListener implements DialogInterface.OnCancelListener {
	final PickSMSSenderActivity activity;
	
	PickSmsSenderCancelListener(PickSMSSenderActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
