/*
 * Negative-button listener for the EULA dialog: refusing cancels the activity's result, finishes
 * it and records the refusal time through EulaHelper.refuseEula.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {

	final Activity activity;

	EulaRefuseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		EulaHelper.refuseEula(activity);
	}
}
