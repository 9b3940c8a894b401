/*
 * Quarantine button on the install alert: it removes the package's match from the shared active
 * alerts, then opens NewAvProtectionActivity with action 2, a one-item package list and an empty
 * file list. The package list is built from the alert's package name even when no match is found,
 * so quarantine is requested either way.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.InstalledAppItem;

import java.util.ArrayList;

class InstallShieldQuarantineListener implements View.OnClickListener {

	final InstallShieldAlertActivity activity;
	
	InstallShieldQuarantineListener(InstallShieldAlertActivity ctx) {
		activity = ctx;
	}
	
 	@Override
	public void onClick(View v) {
		Logger.info("ShieldApp", "User selected Quarantine option for IS");
		
 		InstalledAppItem ai = AppMatchStore.getById(activity, activity.packageName);
 		if(ai!=null) {
 	 		// activeAlerts is shared and guarded by alertLock. The item is removed before the
 	 		// quarantine screen starts, and the alert closes after it.
 	 		synchronized(InstallShieldAlertActivity.alertLock) {
 				InstallShieldAlertActivity.activeAlerts.remove(ai);
 			}
 		}
 	 	
 		ArrayList<String> packageList = new ArrayList<String>();
 		packageList.add(activity.packageName);
 		
 		Intent i = new Intent(activity.getApplicationContext(), NewAvProtectionActivity.class);
 		i.putExtra("action", 2);
 		i.putExtra("packagesToQuarantine", packageList);
		i.putExtra("filesToQuarantine", new ArrayList<String>()); 		
 		activity.startActivity(i);	
 		activity.finish();
	}

}
