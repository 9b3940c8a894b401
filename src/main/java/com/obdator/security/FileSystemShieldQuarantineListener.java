/*
 * Quarantine button on the file alert: it passes the alert's matched paths to
 * NewAvProtectionActivity as the file list under action 2, with an empty package list. This is the
 * reverse of the app alerts, which fill only the package list.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class FileSystemShieldQuarantineListener implements View.OnClickListener {

	final FileSystemShieldAlertActivity activity;
	
	FileSystemShieldQuarantineListener(FileSystemShieldAlertActivity ctx) {
		activity = ctx;
	}
	
 	@Override
	public void onClick(View v) {

 		Logger.info("ShieldApp", "User selected Quarantine option for FS");
 		
 		// A null or empty match list starts nothing. The alert closes either way.
 		if(activity.matchedPaths!=null && activity.matchedPaths.size() > 0) {			

 			Intent apckagesToQ = new Intent(activity.getApplicationContext(), NewAvProtectionActivity.class);			
			apckagesToQ.putExtra("action", 2);
			apckagesToQ.putExtra("packagesToQuarantine", new ArrayList<String>());
			apckagesToQ.putExtra("filesToQuarantine", activity.matchedPaths);
			activity.startActivity(apckagesToQ);
 		}			
 		activity.finish();
	}

}
