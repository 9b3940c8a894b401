/*
 * Allow button on the dialer alert: it places the call to the alert's dialed number through
 * ProtectionIntentService, then closes the alert.
 */
package com.obdator.security;

import android.view.View;

import com.obdator.engine.ProtectionIntentService;

class DialerShieldAllowListener implements View.OnClickListener {

	final DialerShieldAlertActivity activity;
	
	DialerShieldAllowListener(DialerShieldAlertActivity context) {
		activity = context;
	}
	
	@Override
	public void onClick(View v) {
		ProtectionIntentService.callNumber(activity, activity.dialedNumber);
		activity.finish();
	}

}
