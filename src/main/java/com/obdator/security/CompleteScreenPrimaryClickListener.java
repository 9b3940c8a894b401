/*
 * Forwards a click on its view to the owning complete screen, which then shows its activation
 * dialog.
 */
package com.obdator.security;

import android.view.View;

class CompleteScreenPrimaryClickListener implements android.view.View.OnClickListener {
	private final ConfiguratorCompleteScreen screen;
	CompleteScreenPrimaryClickListener(ConfiguratorCompleteScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View view) {
		this.screen.showActivationDialog();
	}
}
