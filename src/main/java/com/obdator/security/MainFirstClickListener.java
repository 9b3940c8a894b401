package com.obdator.security;

import android.view.View;

/* Opens the single app page when clicked.
 */
class MainFirstClickListener implements View.OnClickListener {

final MainActivity activity;
	
	MainFirstClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Delegates to StoreHelper, passing the owning activity.
	 */
	public void onClick(View view) {
		StoreHelper.openSingleAppUrl(activity);
	}
}
