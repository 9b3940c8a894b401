/*
 * Turns a dismissal of the post-data confirmation dialog, such as the back key, into a click on
 * that dialog's No listener, so cancelling acts as declining.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;

class PostDataCancelListener implements DialogInterface.OnCancelListener {

	final PostDataConfirmRunnable runnable;
	
	PostDataCancelListener(PostDataConfirmRunnable postDataCancelRunnable) {
		
		this.runnable = postDataCancelRunnable;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		
		runnable.negativeListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
	}

}
