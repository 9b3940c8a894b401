package com.obdator.security;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * Posted by ScanService.onLockdown when another app comes to the front and no device admin can
 * lock the device: while "ild" is set it covers the screen with an OverlayView and brings the lock
 * screen back.
 */
class LockDownOverlay implements Runnable {
	final ScanService service;

	LockDownOverlay(final ScanService s) {
		service = s;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void run() {
		if (!PrefsStore.getBooleanPref(service.getApplicationContext(), "ild", false)) {
			return;
		}
		if (ScanService.overlayView == null) {
			try {
				OverlayView view = new OverlayView(service);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
						PixelFormat.OPAQUE);
				((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
				ScanService.overlayView = view;
			} catch (RuntimeException e) {
				Logger.error("MobileGuard", "Could not show the lockdown overlay", e);
			}
		}
		DeviceAdminUtils.lockDevice(service.getApplicationContext());
	}
}
