/*
 * Click handler that finishes the given activity, as built by BaseActivity.createFinishListener.
 */
package com.obdator.security;

import android.view.View;

class FinishActivityListener implements View.OnClickListener {

	final BaseActivity activity;
	
	FinishActivityListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}	
}
