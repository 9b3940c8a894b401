/*
 * Opens a help page in a browser and shows a short toast when no app can handle the view intent.
 * The view passed to onClick is never read, so BaseActivity.openUrl can call it with null.
 */
package com.obdator.security;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.obdator.security.complete.R;

class OpenUrlListener implements View.OnClickListener {

	final BaseActivity activity;
	
	private String pathSuffix = null;
	
	public OpenUrlListener(BaseActivity activity, String pathSuffix) {
		this.activity = activity;
		this.pathSuffix = pathSuffix;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// pathSuffix is appended to the help base URL as it stands, so the empty suffix that
		// openDefaultUrl passes opens the base URL itself.
		i.setData(Uri.parse(PasswordManager.getHelpUrl(activity) + pathSuffix));
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException ex) {
			Toast toast = Toast.makeText(activity, R.string.error_browser_not_found, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
