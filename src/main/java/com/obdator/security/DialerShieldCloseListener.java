/*
 * Close button on the dialer alert: it only finishes the alert, so no call is placed from here.
 */
package com.obdator.security;

import android.view.View;

class DialerShieldCloseListener implements View.OnClickListener {

	final DialerShieldAlertActivity activity;
	
	DialerShieldCloseListener(DialerShieldAlertActivity context) {
		activity = context;
	}
	
 	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
