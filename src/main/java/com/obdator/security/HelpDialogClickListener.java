/*
 * Help button on an activation error: it opens the activity's helpUrl, which showActivationError
 * chose for the error kind, in whatever app handles a view intent. A short toast appears when no
 * app can.
 */
package com.obdator.security;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obdator.security.complete.R;

class HelpDialogClickListener implements DialogInterface.OnClickListener {

	final KeycodeActivationActivity activity;

	HelpDialogClickListener(KeycodeActivationActivity ctx) {
		activity = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(activity.helpUrl));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.error_browser_not_found, Toast.LENGTH_SHORT).show();
		}
	}

}
