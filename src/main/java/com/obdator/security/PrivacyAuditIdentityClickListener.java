/*
 * Opens PrivacyAuditSubitemsActivity with the subitem type extra set to the identity key, so that
 * screen lists the identity group.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class PrivacyAuditIdentityClickListener implements View.OnClickListener {

	final NewAppInspectorReviewActivity activity;
	
	PrivacyAuditIdentityClickListener(NewAppInspectorReviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		
		Intent i = new Intent(activity.getApplicationContext(),
				PrivacyAuditSubitemsActivity.class);
		
		// Only the extra's value differs between the four audit listeners.
		i.putExtra("PREF_SETTINGS_AUDIT_SUBITEM_TYPE",
				"PREF_SETTINGS_AUDIT_KEEP_IDENTITY");
		
		activity.startActivity(i);
	}
}
