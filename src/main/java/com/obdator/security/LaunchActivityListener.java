/*
 * Click handler that starts the activity of targetClass from the application context. Any
 * exception while starting it, for example for a class with no matching activity, is logged
 * instead of thrown.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class LaunchActivityListener implements View.OnClickListener {

	final BaseActivity activity;
	
	private Class targetClass = null;
	
	public LaunchActivityListener(BaseActivity activity, Class actClass) {
		this.activity = activity;
		this.targetClass = actClass;
	}
	
	@Override
	public void onClick(View v) {
		try {
			Intent i = new Intent(activity.getApplicationContext(), targetClass);
			activity.startActivity(i);
		} catch (Exception e) {
			Logger.error("WebrootSecurity", "Could not start activity as instructed", e);
		}
	}
}
