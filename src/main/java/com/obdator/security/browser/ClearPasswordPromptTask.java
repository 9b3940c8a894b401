/*
 * Resets the prompt flags when the password dialog fails, leaving the session marked timed out.
 */
package com.obdator.security.browser;

final class ClearPasswordPromptTask implements Runnable {
	public void run() {
		LastPassHelper.passwordPrompting = false;
		LastPassHelper.sessionTimedOut = true; 
		LastPassHelper.unlockPending = false;
	}
}
