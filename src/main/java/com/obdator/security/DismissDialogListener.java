/*
 * Button handler that closes the dialog it was built with and leaves the block list unchanged.
 */
package com.obdator.security;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

	final CallBlockListActivity activity;
	final Dialog dialog;
	
	DismissDialogListener(CallBlockListActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}

}
