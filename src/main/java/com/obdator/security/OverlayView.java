package com.obdator.security;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.obdator.security.complete.R;

/**
 * A full-screen view that covers whatever app came to the front while the device is locked down
 * without device admin. It swallows every touch; ScanService hides it on ACTION_CLOSE_OVERLAY once
 * LockDownActivity is showing.
 */
public class OverlayView extends View {

	public OverlayView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.bggradient_red);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
