/*
 * Positive-button listener for the EULA dialog that records acceptance through
 * EulaHelper.acceptEula, which also starts the license check.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaAcceptListener implements DialogInterface.OnClickListener {

	final Activity activity;

	EulaAcceptListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		EulaHelper.acceptEula(activity);
	}
}
