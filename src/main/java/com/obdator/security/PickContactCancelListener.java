/*
 * Finishes the contact picker activity when the dialog it listens to is cancelled, closing the
 * picker with it.
 */
package com.obdator.security;

import android.content.DialogInterface;

class PickContactCancelListener implements DialogInterface.OnCancelListener {
	final PickContactActivity activity;
	
	PickContactCancelListener(PickContactActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
