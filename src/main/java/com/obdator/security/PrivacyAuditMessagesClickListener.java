/*
 * Opens PrivacyAuditSubitemsActivity with the subitem type extra set to the messages key, so that
 * screen lists the messages group of the privacy audit.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

/**
 * Opens the messages subitems of the privacy audit
 */
class PrivacyAuditMessagesClickListener implements View.OnClickListener {

	final NewAppInspectorReviewActivity activity;
	
	PrivacyAuditMessagesClickListener(NewAppInspectorReviewActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(View arg0) {
		
		Intent i = new Intent(activity.getApplicationContext(),
				PrivacyAuditSubitemsActivity.class);
		
		// Only the extra's value differs between the four audit listeners.
		i.putExtra("PREF_SETTINGS_AUDIT_SUBITEM_TYPE",
				"PREF_SETTINGS_AUDIT_KEEP_MESSAGES");
		
		activity.startActivity(i);
	}
}
