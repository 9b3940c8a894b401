/*
 * Posted after a successful login, to start the fifteen-minute session timer on the handler's
 * thread.
 */
package com.obdator.security.browser;

class StartSessionTask implements Runnable {
	final LoginCallback loginCallback;

	StartSessionTask(LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	public void run() {
		LastPassHelper.startSessionTimer();
	}
}
