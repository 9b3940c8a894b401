/*
 * Opens PrivacyAuditSubitemsActivity with the subitem type extra set to the money key, so that
 * screen lists the money group.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class PrivacyAuditMoneyClickListener implements View.OnClickListener {

	final NewAppInspectorReviewActivity activity;
	
	PrivacyAuditMoneyClickListener(NewAppInspectorReviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		
		Intent i = new Intent(activity.getApplicationContext(),
				PrivacyAuditSubitemsActivity.class);
		
		// Only the extra's value differs between the four audit listeners.
		i.putExtra("PREF_SETTINGS_AUDIT_SUBITEM_TYPE",
				"PREF_SETTINGS_AUDIT_KEEP_MONEY");
		
		activity.startActivity(i);
	}
}
