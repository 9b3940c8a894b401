package com.obdator.security;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

/** Defines the emergency dial operation in response
 * to a click on the emergency dial button
 */
class EmergencyDialClickListener implements View.OnClickListener {

final LockDownActivity activity;
	
	EmergencyDialClickListener(final LockDownActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Tries one emergency dialer component, then a second, and shows a toast if neither can be
	 * started.
	 */
	@Override
	public void onClick(View arg0) {
		try {
			try {
				Intent dialerIntent = new Intent(android.content.Intent.ACTION_DIAL);
				dialerIntent.setAction("com.android.phone.EmergencyDialer.DIAL");
				// Platform 4 gets its own dialer component, and every other platform uses the
				// phone app's.
				if(AndroidVersions.getPlatform() == 4) {
					dialerIntent.setComponent(android.content.ComponentName.unflattenFromString("com.amazon.uhura/.EmergencyDialerActivity"));
				} else {
					dialerIntent.setComponent(android.content.ComponentName.unflattenFromString("com.android.phone/.EmergencyDialer"));
				}
				dialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// setAction replaces the ACTION_DIAL passed to the constructor. The result comes
				// back under request code 2.
				this.activity.startActivityForResult(dialerIntent, 2);
			} catch(ActivityNotFoundException e) {
				// Fallback, reached only when the first component is not found. If it fails too,
				// the outer catch shows the toast.
				Intent dialerIntent = new Intent(android.content.Intent.ACTION_DIAL);
				dialerIntent.setAction("com.android.phone.EmergencyDialer.DIAL");
				dialerIntent.setComponent(android.content.ComponentName.unflattenFromString("com.android.phone/.SemcEmergencyDialer"));
				dialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				this.activity.startActivityForResult(dialerIntent, 2);
			}
		} catch(ActivityNotFoundException e) {
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.lockdown_no_emergency_dialer), Toast.LENGTH_LONG).show();
		}
	}

}
