/*
 * Receives the vault client's results. A successful login sets the shared loggedIn flag and posts
 * StartSessionTask, while a failed one posts LoginFailureTask with the error text. When data
 * arrives, it refreshes LastPassHelper's account and form-fill lists and then posts the pending
 * action, which is where a deferred request resumes.
 */
package com.obdator.security.browser;

import android.content.Context;
import android.os.Handler;

import com.dranenix.LPAccount;
import com.dranenix.lpandroid.LastPassCallback;
import com.obdator.security.browser.analytics.FlurryWrapper;

import java.util.Iterator;
import java.util.Vector;

final class LoginCallback implements LastPassCallback {
	final Handler handler;
	final Context context;
	final BaseBrowserActivity activity;

	LoginCallback(Handler handler, Context context, BaseBrowserActivity activity) {
		this.handler = handler;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public void dataAvailable(Vector accounts, Vector formfills) {
		// Refills the same Vector that getAccounts returns, keeping only LPAccount entries with a
		// non-empty name.
		LastPassHelper.accounts.clear();
		Iterator i = accounts.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (!(o instanceof LPAccount)) {
				continue;
			}
			LPAccount lpa = (LPAccount) o;
			if (lpa.name.length() > 0) {
				LastPassHelper.accounts.add(lpa);
			}
		}
		LastPassHelper.formFills = formfills;
		if (LastPassHelper.pendingAction != null) {
			handler.post(LastPassHelper.pendingAction);
			// Cleared after posting, so the action runs once and not again on later data
			// deliveries.
			LastPassHelper.pendingAction = null;
		}
	}

	@Override
	public void loginResponse(boolean success, String error) {
		if (success) {
			LastPassHelper.loggedIn = true;
			FlurryWrapper.logEvent("Vault Logon");
			if (handler != null) {
				handler.post(new StartSessionTask(this));
			}
		} else {
			if (handler != null) {
				handler.post(new LoginFailureTask(this, error));
			}
		}
	}
}
