/*
 * Shows a Yes/No dialog on the tab's context asking whether to send form data again; Yes and No go
 * to the supplied listeners, and a dismissal is routed to No through PostDataCancelListener. If
 * show() throws BadTokenException because the window can no longer host a dialog, No is called
 * directly with a null dialog, so the request is declined instead of left waiting.
 */
package com.obdator.security.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class PostDataConfirmRunnable implements Runnable {

	final SecureBrowserTab page;
	final DialogInterface.OnClickListener positiveListener;
	final DialogInterface.OnClickListener negativeListener;
	
	PostDataConfirmRunnable(SecureBrowserTab page
		, DialogInterface.OnClickListener positiveListener
		, DialogInterface.OnClickListener negativeListener) {
		
		this.page = page;		
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(page.context);
		builder.setMessage(BrowserStrings.browser_postdataconfirm);
		builder.setPositiveButton(BrowserStrings.yes, positiveListener);
		builder.setNegativeButton(BrowserStrings.no, negativeListener);
		builder.setOnCancelListener(new PostDataCancelListener(this));
		try {
			builder.show();
		}
		catch (WindowManager.BadTokenException badTokenException) {
			if (negativeListener != null) {
				try {
					// A listener that touches the null dialog throws NullPointerException, which
					// is swallowed here.
					negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
				} catch (NullPointerException NullPointerException) {
					//do nothing
				}
			}
		}
	}
	
}
