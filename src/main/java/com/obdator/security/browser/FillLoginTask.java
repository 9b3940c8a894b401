/*
 * Fills the page's login fields from one saved account and logs an analytics event. It then
 * restarts the session timer, so the unlocked session lasts another fifteen minutes.
 */
package com.obdator.security.browser;

import android.webkit.WebView;

import com.dranenix.LPAccount;
import com.obdator.security.browser.analytics.FlurryEvents;

class FillLoginTask implements Runnable {

	private WebView webView;
	private LPAccount account;

	public FillLoginTask(WebView webView, LPAccount account) {
		this.webView = webView;
		this.account = account;
	}
	
	public void run() {
		LastPassHelper.lastPass.fillLogin(webView, account);
		FlurryEvents.logEvent("Vault Fill Login");
		LastPassHelper.startSessionTimer();
	}
} // end FillLoginTask
