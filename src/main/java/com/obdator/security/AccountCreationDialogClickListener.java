package com.obdator.security;

import android.content.DialogInterface;
import android.content.Intent;

/** dialog button handler that restarts account creation for partner packages without a license key */
class AccountCreationDialogClickListener implements DialogInterface.OnClickListener {

	final AccountCreationActivity activity;
	
	AccountCreationDialogClickListener(AccountCreationActivity activity) {
		
		super();
		
		this.activity = activity;
	}
	
	/**
	 * Only a partner package without its own license key restarts account creation. For any other
	 * install this click does nothing here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// restart account creation if this is a partner package without its own license key
		//
		if (LicenseManager.isNttPackage(activity) &&
				!LicenseManager.hasNonDefaultKey(activity)) {

			Intent i = new Intent(activity, AccountCreationActivity.class);
			activity.startActivity(i);
			// Finish so the old activity does not stay behind the fresh one.
			activity.finish();
		}
	}
}
