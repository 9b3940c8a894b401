/*
 * Click handler for the safe-browsing alert that starts the redirect service with true and then
 * finishes the alert activity.
 */
package com.obdator.security;

import android.view.View;

class AlertAllowListener implements View.OnClickListener {
	final SafeBrowsingAlertActivity activity;
		
	AlertAllowListener(final SafeBrowsingAlertActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.startRedirectService(true);
	
		activity.finish();
	}
}
