/*
 * Shows a Yes/No dialog on the tab's context asking whether to continue despite an SSL certificate
 * error. Yes and No go to the supplied listeners, and a dismissal goes to No through
 * SslErrorDialogCancelListener. If show() throws BadTokenException because the window can't host a
 * dialog, No is called directly with a null dialog, so the load is declined rather than left
 * hanging.
 */
package com.obdator.security.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class SslErrorDialogRunnable implements Runnable {

	final SecureBrowserTab page;
	final DialogInterface.OnClickListener positiveListener;
	final DialogInterface.OnClickListener negativeListener;
	
	SslErrorDialogRunnable(SecureBrowserTab page
		, DialogInterface.OnClickListener positiveListener
		, DialogInterface.OnClickListener negativeListener) {
		
		this.page = page;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public void run() {

		//TODO: redesign dialog to include options for:
		//	[ ] allow for session
		//	[ ] remember for site
		//	[ ] remember for domain
		//	[ ] cancel
		//	[ ] help?
		AlertDialog.Builder builder = new AlertDialog.Builder(page.context);
		builder.setMessage(BrowserStrings.browser_sslerrorconfirm);
		builder.setPositiveButton(BrowserStrings.yes, positiveListener);
		builder.setNegativeButton(BrowserStrings.no, negativeListener);
		builder.setOnCancelListener(new SslErrorDialogCancelListener(this));
		try {
			builder.show();
		}
		catch (WindowManager.BadTokenException badTokenException) {
			if (negativeListener != null) {
				try {
					// A listener that touches the null dialog throws NullPointerException, which
					// is swallowed here.
					negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
				}
				catch (NullPointerException NullPointerException) {
					//do nothing
				}
			}
		}
	}
	
}
