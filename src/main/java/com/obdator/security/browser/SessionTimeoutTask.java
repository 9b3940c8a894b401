/*
 * Timer task, scheduled by startSessionTimer, that marks the session as timed out.
 */
package com.obdator.security.browser;

import java.util.TimerTask;

final class SessionTimeoutTask extends TimerTask {
	public void run() {
		LastPassHelper.sessionTimedOut = true;
	}
}
