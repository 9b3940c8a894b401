/*
 * Quarantine-all button on the file alert: unlike the single quarantine button it passes no match
 * list, so NewAvProtectionActivity gets only the action code.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class FileSystemShieldQuarantineAllListener implements View.OnClickListener {

	final FileSystemShieldAlertActivity activity;
	
	FileSystemShieldQuarantineAllListener(FileSystemShieldAlertActivity ctx) {
		activity = ctx;
	}
	
 	@Override
	public void onClick(View v) {
 		Logger.info("ShieldApp", "User selected Quarantine option for FS");
 		
 		Intent i = new Intent(activity.getApplicationContext(), NewAvProtectionActivity.class);
 		// Action 3 carries no lists; the alert closes behind the results.
 		i.putExtra("action", 3);
 		activity.startActivity(i);
 		activity.finish();
	}

}
