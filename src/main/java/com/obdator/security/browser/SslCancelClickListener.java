/*
 * Dialog button listener that cancels the pending SSL error through its handler, so the WebView
 * stops loading the page that has the certificate problem.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelClickListener implements DialogInterface.OnClickListener {

	final SecureBrowserTab page;
	final SslErrorHandler handler;

	SslCancelClickListener(SecureBrowserTab page, SslErrorHandler handler) {
		
		this.page = page;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		handler.cancel();
	}

}
