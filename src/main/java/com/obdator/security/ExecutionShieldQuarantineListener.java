/*
 * Quarantine button on the execution alert: it opens NewAvProtectionActivity with action 2, a
 * one-item package list holding the alerted package and an empty file list, then closes the alert.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class ExecutionShieldQuarantineListener implements View.OnClickListener {

	final ExecutionShieldAlertActivity activity;
	
	ExecutionShieldQuarantineListener(ExecutionShieldAlertActivity ctx) {
		activity = ctx;
	}
	
 	@Override
	public void onClick(View v) {
		Logger.info("ShieldApp", "User selected Quarantine option for ES");
		
 		ArrayList<String> packageList = new ArrayList<String>();
 		packageList.add(activity.lastPackageName);
 		
 		Intent i = new Intent(activity.getApplicationContext(), NewAvProtectionActivity.class);
 		i.putExtra("action", 2);
 		i.putExtra("packagesToQuarantine", packageList);
		i.putExtra("filesToQuarantine", new ArrayList<String>()); 		
 		activity.startActivity(i);	
 		activity.finish();
	}

}
