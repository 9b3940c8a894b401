/*
 * Cancel action for the HTTP login dialog; it only clears the tab's dialog reference.
 */
package com.obdator.security.browser;

class HttpAuthClearRunnable implements Runnable {

	final HttpAuthRunnable parent;
	
	HttpAuthClearRunnable(HttpAuthRunnable parent) {
		
		this.parent = parent;
	}

	@Override
	public void run() {
		
		parent.page.loginDialog = null;
	}

}
