/*
 * Ignore button on the install alert: if the package has a match, a ticked first checkbox adds it
 * to the lasting ignore list and reports it. In both cases the match leaves the shared
 * activeAlerts under alertLock. An unticked box records no lasting ignore.
 */
package com.obdator.security;

import android.view.View;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.IgnoreListManager;
import com.obdator.engine.InstalledAppItem;

class InstallShieldIgnoreListener implements View.OnClickListener {

	final InstallShieldAlertActivity activity;
	
	InstallShieldIgnoreListener(InstallShieldAlertActivity ctx) {
		activity = ctx;
	}
	
 	@Override
	public void onClick(View v) {
		Logger.info("ShieldApp", "User selected Ignore option for IS");
		
		InstalledAppItem ai = AppMatchStore.getById(activity, activity.packageName);
		if(ai!=null) {
			if(activity.checkboxes[0].isChecked()) {
				IgnoreListManager.addItem(activity.getApplicationContext(), ai);
				ActivityReporter.logIgnoredMalwareItem(activity.getApplicationContext(), ai, ai.getDefMetadata(activity).getCategory());
			} 

 	 		synchronized(InstallShieldAlertActivity.alertLock) {
				InstallShieldAlertActivity.activeAlerts.remove(ai);
			}
		}
		
		activity.finish();
	}

}
