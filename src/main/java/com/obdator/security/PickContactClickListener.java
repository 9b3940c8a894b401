/*
 * Finishes the contact picker activity when any button of the attached dialog is pressed, no
 * matter which one.
 */
package com.obdator.security;

import android.content.DialogInterface;

class PickContactClickListener implements DialogInterface.OnClickListener {
	final PickContactActivity activity;
	
	PickContactClickListener(PickContactActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
        activity.finish();
	}
}
