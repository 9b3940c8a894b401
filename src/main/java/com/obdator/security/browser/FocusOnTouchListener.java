/*
 * Touch listener that gives a view focus when a finger goes down or up on it, unless it already
 * has focus. It returns false, so the view still handles the touch itself.
 */
package com.obdator.security.browser;

import android.view.MotionEvent;
import android.view.View;

class FocusOnTouchListener implements View.OnTouchListener {

	final SecureBrowserTab page;
	
	FocusOnTouchListener(SecureBrowserTab page) {
		
		this.page = page;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!view.hasFocus()) {
				view.requestFocus();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		
		return false;
	}
	
}
