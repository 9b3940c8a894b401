/*
 * Finishes the SMS sender picker activity when any button of the attached dialog is pressed, no
 * matter which one.
 */
package com.obdator.security;

import android.content.DialogInterface;

class PickSmsSenderClickListener implements DialogInterface.OnClickListener {
	final PickSMSSenderActivity activity;
	
	PickSmsSenderClickListener(PickSMSSenderActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
      activity.finish();
	}
}
