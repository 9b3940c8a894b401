/*
 * Handles the forgot-password button of PasswordDialog. It first runs the callback it was given.
 * When useBrowser is true it opens the forgot-password URL with an ACTION_VIEW intent; otherwise
 * it shows a notice dialog with a title, a body and an OK button.
 */
package com.obdator.security.browser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class ForgotPasswordListener implements DialogInterface.OnClickListener {
	
	final PasswordDialog owner;
	final Runnable callback;
	final boolean useBrowser;
	final Context context;
	
	ForgotPasswordListener(PasswordDialog owner, Runnable callback, boolean useBrowser, Context context) {
		this.owner = owner;
		this.callback = callback;
		this.useBrowser = useBrowser;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
 		// PasswordDialog passes its cancel callback here, so the caller is told the password step
 		// was abandoned before either help path starts.
 		if(callback!=null)
			callback.run();
 		if(useBrowser) {
 			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
 			// The URL string is resolved from the context passed to the constructor, but the
 			// activity is started from owner.context; PasswordDialog supplies these two
 			// separately.
 			browserIntent.setData(Uri.parse(context.getString(BrowserStrings.forgot_password_url) ));
 			try{
 				owner.context.startActivity(browserIntent); 
 			}catch(ActivityNotFoundException ex) {
 				// When no app can handle the URL, a short toast is shown instead.
 				Toast.makeText(owner.context, BrowserStrings.error_browser_not_found, Toast.LENGTH_SHORT).show();
 			}
 		} else {
 			AlertDialog dialogBox = new AlertDialog.Builder(owner.context).create();
 	        dialogBox.setTitle(owner.context.getResources().getString(BrowserStrings.lockdown_forgot_password_title));
 	        dialogBox.setMessage(owner.context.getResources().getString(BrowserStrings.lockdown_forgot_password_body));
 	        
 	        // The OK button's listener does nothing itself, so pressing it just closes the notice.
 	        dialogBox.setButton(owner.context.getResources().getString(BrowserStrings.ok), new DismissClickListener(this));
 	        dialogBox.show();
 		}
 		
	}
}
