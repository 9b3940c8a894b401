package com.obdator.security;

import android.view.View;

/* Opens the store page when clicked.
 */
class MainSecondClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	MainSecondClickListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Delegates to StoreHelper, passing the owning activity.
	 */
	public void onClick(View view) {
		StoreHelper.openStorePage(activity);
	}

}
