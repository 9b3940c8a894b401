/*
 * Makes an activity reload its resources by requesting the opposite orientation and then its
 * current one again. BaseActivity posts this task when a menu resource lookup fails: target
 * supplies the current orientation, and source receives both requests.
 */
package com.obdator.security;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

class RelaunchOrientationTask implements Runnable {

	final BaseActivity target;
	final BaseActivity source;
	
	RelaunchOrientationTask(BaseActivity t, BaseActivity s) {
		this.target = t;
		this.source = s;
	}
	
	@Override
	public void run() {
		boolean isPortrait = false;
		int cfg = target.getResources().getConfiguration().orientation;
		// When the configuration reports neither portrait nor landscape, the display decides:
		// narrower than tall counts as portrait.
		if (cfg == Configuration.ORIENTATION_PORTRAIT || cfg == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = (cfg == Configuration.ORIENTATION_PORTRAIT);
		}
		else {
			Display display = ((WindowManager)target.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
			isPortrait = (display.getWidth() < display.getHeight());
		}
		
		// get the current config
		cfg = target.getResources().getConfiguration().orientation;
		// The two requests run back to back, so the activity ends up locked to the orientation it
		// had before the flip.
		if (isPortrait) {
			source.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			source.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			source.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			source.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
