/*
 * Fills the page's form fields from one saved form-fill profile and logs an analytics event. It
 * then restarts the session timer, so the unlocked session lasts another fifteen minutes.
 */
package com.obdator.security.browser;

import android.webkit.WebView;

import com.dranenix.LPFormFill;
import com.obdator.security.browser.analytics.FlurryEvents;

class FillFormTask implements Runnable {
	private WebView webView;
	private LPFormFill formFill;

	public FillFormTask(WebView webView, LPFormFill formFill) {
		this.webView = webView;
		this.formFill = formFill;
	}
	
	public void run() {
		LastPassHelper.lastPass.fillForms(webView, formFill);
		FlurryEvents.logEvent("Vault Fill Form");
		LastPassHelper.startSessionTimer();
	}
}
