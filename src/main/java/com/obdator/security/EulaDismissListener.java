/*
 * OK-button handler for the EULA dialog; it takes no action, so pressing OK just lets the dialog
 * close.
 */
package com.obdator.security;

import android.content.DialogInterface;

class EulaDismissListener implements android.content.DialogInterface.OnClickListener {
	final EulaDialogListener owner;
	EulaDismissListener(EulaDialogListener o) {
		owner = o;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// no-op
	}
}
