/*
 * OK action for the HTTP login dialog: it stores the entered username and password in the tab's
 * web view for the parent's host and realm. It then drops the dialog reference and reloads the
 * page, even when storing failed and was only logged.
 */
package com.obdator.security.browser;

import com.obdator.security.browser.analytics.SecureLog;

class HttpAuthCredentialsRunnable implements Runnable {
	
	final HttpAuthRunnable parent;
	
	HttpAuthCredentialsRunnable(HttpAuthRunnable parent) {
		
		this.parent = parent;
	}

	@Override
	public void run() {
		try {
			String resultUsername = parent.page.loginDialog.getUsername();
			String resultPassword = parent.page.loginDialog.getPassword();
			parent.page.webView.setHttpAuthUsernamePassword(parent.host, parent.realm, resultUsername,
					resultPassword);
		}
		catch (Exception e) {
			SecureLog.error("Error authenticating");
		}
		
		parent.page.loginDialog = null;
		parent.page.webView.reload();
	}
	
}
