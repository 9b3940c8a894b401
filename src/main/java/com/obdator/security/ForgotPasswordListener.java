/*
 * Handles the Forgot Password button of the password prompt. With useBrowser set, it opens the
 * forgot-password URL from resources in a browser, shows a toast if no app can open it, and then
 * finishes the activity if one was given. Otherwise it shows an information dialog with a single
 * OK button, registered with PasswordCheckTask so that BaseActivity.onPause can dismiss it.
 */
package com.obdator.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obdator.security.complete.R;

final class ForgotPasswordListener implements DialogInterface.OnClickListener {

		final boolean useBrowser;
		final Context context;
		final Activity activity;
		
		ForgotPasswordListener(boolean openModal, Context c, Activity a) {
			// When the openModal argument is true, clicks take the browser path.
			useBrowser = openModal;
			context = c;
			activity = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if (useBrowser) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(context.getString(R.string.forgot_password_url)));
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException ex) {
					Toast toast = Toast.makeText(context, R.string.error_browser_not_found, Toast.LENGTH_SHORT);
					toast.show();
				}
				// This runs even when no browser was found, because the toast branch falls through
				// to here.
				if (activity != null)
					activity.finish();
			}
			else {
				// open the Forgot Password dialog
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getResources().getString(R.string.lockdown_forgot_password_title));
				alertDialog.setMessage(context.getResources().getString(R.string.lockdown_forgot_password_body));
				alertDialog.setButton(context.getResources().getString(R.string.ok), new NoOpClickListener(this));
				// The dialog is tracked before show, and tracking replaces any dialog tracked
				// before it.
				PasswordCheckTask.trackDialog(alertDialog);
				try {
					alertDialog.show();
				}
				catch (Exception e) {
					// ignore an exception from a dialog being displayed
					Logger.error("WebrootSecurity", "Exception in show alert dialog ", e);
				}
			}
		}
	}
