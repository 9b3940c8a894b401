/*
 * Click handler that passes the alert's URL to the temporary-ignore call, starts the redirect
 * service with false, and closes the alert.
 */
package com.obdator.security;

import android.view.View;

class TemporaryIgnoreListener implements View.OnClickListener {
	final SafeBrowsingAlertActivity activity;
	
	TemporaryIgnoreListener(final SafeBrowsingAlertActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		Flurry.addUrlToTemporaryIgnoreList(activity.url);
		
		activity.startRedirectService(false);
	
		activity.finish();
	}
}
