/*
 * Ignore button on the execution alert: it looks up the alerted package's match. If the first
 * checkbox is ticked, it adds the match to the lasting ignore list and reports it. Otherwise it
 * puts the match's JSON form on a temporary ignore list. The alert closes whether or not a match
 * is found.
 */
package com.obdator.security;

import android.view.View;

import com.obdator.engine.AppMatchStore;
import com.obdator.engine.IgnoreListManager;
import com.obdator.engine.InstalledAppItem;
import com.obdator.engine.TemporaryIgnoreList;

class ExecutionShieldIgnoreListener implements View.OnClickListener {

	final ExecutionShieldAlertActivity activity;
	
	ExecutionShieldIgnoreListener(ExecutionShieldAlertActivity ctx) {
		activity = ctx;
	}
	
 	@Override
	public void onClick(View v) {
		Logger.info("ShieldApp", "User selected Ignore option for ES");
		
		InstalledAppItem ai = AppMatchStore.getById(activity, activity.lastPackageName);
		
		if(ai!=null) {
			if(activity.checkboxes[0].isChecked()) {
				IgnoreListManager.addItem(activity.getApplicationContext(), ai);
				ActivityReporter.logIgnoredMalwareItem(activity.getApplicationContext(), ai, ai.getDefMetadata(activity).getCategory());				
			} else {
				TemporaryIgnoreList.addTemporaryIgnore(activity.getApplicationContext(), ai.toJSON2());
			}		
		}
		
		activity.finish();
	}

}
