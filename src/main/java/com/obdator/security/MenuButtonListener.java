/*
 * Click handler that opens the given activity's options menu, so an on-screen button can stand in
 * for a menu key.
 */
package com.obdator.security;

import android.view.View;

class MenuButtonListener implements View.OnClickListener {

	final BaseActivity activity;
	
	MenuButtonListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		activity.openOptionsMenu();
	}	
}
