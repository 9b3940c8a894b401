/*
 * Cancel listener for the EULA dialog, which is built cancelable: cancelling counts as refusing,
 * via EulaHelper.refuseEula.
 */
package com.obdator.security.browser;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {

	final Activity activity;

	EulaCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		EulaHelper.refuseEula(activity);
	}
}
