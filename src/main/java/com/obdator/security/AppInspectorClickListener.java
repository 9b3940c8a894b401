package com.obdator.security;

import android.view.View;

/** click handler that starts the privacy audit scan */
class AppInspectorClickListener implements View.OnClickListener {

	final NewAppInspectorActivity activity;
	
	AppInspectorClickListener(NewAppInspectorActivity activity) {
		
		this.activity = activity;
	}

	/**
	 * Every click builds and starts a new audit task bound to this activity.
	 */
	@Override
	public void onClick(View view) {

		// launch the inspector task
		//
		new PrivacyAuditTask(activity, activity.getApplicationContext()).execute();
	}
}
