/*
 * Answers an HTTP auth challenge for one host and realm by showing a login dialog, unless one is
 * already showing. OK and cancel go to the two companion runnables, which read this object's
 * fields.
 */
package com.obdator.security.browser;

class HttpAuthRunnable implements Runnable {

	final SecureBrowserTab page;
	final String host;
	final String realm;
	
	HttpAuthRunnable(SecureBrowserTab page, String host, String realm) {
		
		this.page = page;
		this.host = host;
		this.realm = realm;
	}
	
	@Override
	public void run() {
		if(!LastPassLoginDialog.isDialogShowing()) {
			HttpAuthCredentialsRunnable okAction = new HttpAuthCredentialsRunnable(this);
			HttpAuthClearRunnable cancelAction = new HttpAuthClearRunnable(this); 
			page.loginDialog = new LastPassLoginDialog();
			page.loginDialog.showLoginDialog(page.activity, null, okAction, cancelAction);
		}
	}

}
