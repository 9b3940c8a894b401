/*
 * Dialog button listener that tells the SslErrorHandler to proceed, so the WebView keeps loading
 * despite the certificate error.
 */
package com.obdator.security.browser;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedClickListener implements DialogInterface.OnClickListener {

	final SecureBrowserTab page;
	final SslErrorHandler handler;
	
	SslProceedClickListener(SecureBrowserTab page, SslErrorHandler handler) {
		
		this.page = page;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		handler.proceed();
	}
	
}
