/*
 * Treats dismissing the SSL error dialog as choosing No, calling the runnable's negative listener
 * with BUTTON_NEGATIVE.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;

class SslErrorDialogCancelListener implements DialogInterface.OnCancelListener {

	final SslErrorDialogRunnable runnable;
	
	SslErrorDialogCancelListener(SslErrorDialogRunnable runnable) {
		
		this.runnable = runnable;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {

		runnable.negativeListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
	}

}
