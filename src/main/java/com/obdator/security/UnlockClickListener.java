package com.obdator.security;

import android.view.View;

/** Defines operation to perform when unlock is selected.
 */
class UnlockClickListener implements View.OnClickListener {

final LockDownActivity activity;
	
	final boolean useAltPrompt;
	
	UnlockClickListener(final LockDownActivity activity, final boolean useAltPrompt) {
		this.activity = activity;
		this.useAltPrompt = useAltPrompt;
	}
	@Override public void onClick(View view) {
		// Marked pending before the checks; only the secure-lock branch clears it.
		activity.lockPending = true;
		// An expired shutdown clears the "ild" flag and closes the lock screen without asking for
		// a password.
		if(LicenseManager.isExpiredShutdown(activity)) {
			
			//the device is expired, the app can be closed
			PrefsStore.setBooleanPref(activity.getApplicationContext(), 
					"ild", false);	
			activity.finish();
		} else if(DeviceAdminUtils.isSecureLockActiveIfSupported(activity, null)) {

			activity.lockPending = false;
			//this activity is no longer necessary
			PrefsStore.setBooleanPref(activity.getApplicationContext(), 
					"ild", false);		
			activity.finish();
		} else {
			// Otherwise unlocking goes through the password or PIN dialog, chosen by useAltPrompt.
			if(this.useAltPrompt) {
				PasswordCheckTask.showPasswordDialog(activity, activity, null, false, false);
			} else {
				PasswordCheckTask.showPinDialog(activity, activity, null, false);
			}
		}
	}
	
};
