/*
 * Forwards a click to the owning complete screen's showCompleteScreen; the screen is held in a
 * final field set at construction.
 */
package com.obdator.security;

import android.view.View;

class CompleteScreenSecondaryClickListener implements android.view.View.OnClickListener {
	private final ConfiguratorCompleteScreen screen;
	CompleteScreenSecondaryClickListener(ConfiguratorCompleteScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View view) {
		this.screen.showCompleteScreen();
	}
}
