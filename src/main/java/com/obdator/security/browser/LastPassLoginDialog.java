/*
 * Shows a login dialog and holds what the user entered so the caller can read it afterwards. The
 * dialog asks either for a username and password or, in token mode, for a token and a trusted
 * checkbox. showLoginDialog inflates the layout, shows or hides rows by mode, and wires
 * LastPassOkListener and LastPassCancelListener. Those listeners write entered values into, or
 * clear the password from, this object's package-private fields, then run the caller's callbacks.
 * A static flag is set when the dialog opens and cleared by either listener or by cancel and
 * dismiss, so other code can ask whether a login dialog is up.
 */
package com.obdator.security.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class LastPassLoginDialog implements DialogInterface {

	/**
	 * username, password, token and trusted are filled in by LastPassOkListener when OK is
	 * pressed.
	 */
	String username = null;
	String password = null;
	String token = null;
	boolean trusted = false;
	/**
	 * Set only by the two-argument constructor when both values are non-empty; it decides which
	 * rows are shown and whether getToken and isTrusted report anything.
	 */
	private boolean tokenMode = false;
	private AlertDialog dialog = null;

	/**
	 * One flag for all instances, read and written only through the synchronized accessors below.
	 */
	private static boolean dialogShowing = false;

	public LastPassLoginDialog(){
		tokenMode = false;
	}

	public static synchronized boolean isDialogShowing() {
		return dialogShowing;
	}

	public static synchronized void setDialogShowing(boolean showing) {
		dialogShowing = showing;
	}

    /**
     * Token mode starts only when both username and password are non-empty; otherwise the fields
     * stay null and the dialog asks for credentials.
     */
    public LastPassLoginDialog(String username, String password) {
		this();
    	if (username != null && username.length() > 0 && password != null && password.length() > 0) {
        	tokenMode = true;
        	this.username = username;
        	this.password = password;
        }
    }

    public String getPassword(){return password;}
    public String getUsername(){return username;}

    /**
     * Outside token mode this returns null even after OK has stored the token field's text.
     */
    public String getToken() {
    	return tokenMode ? token : null;
    }

    public boolean isTrusted() {
    	return tokenMode && trusted;
    }

	/**
	 * The showing flag is set before the view is built. onSuccess must not be null, since the OK
	 * listener runs it unchecked; onCancel may be null.
	 */
	public void showLoginDialog(Context context, String msg, final Runnable onSuccess, final Runnable onCancel){
		setDialogShowing(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view =  inflater.inflate(LayoutIds.dialog_lastpass_login, null);
		if(username!=null)
			((EditText)view.findViewById(ViewIds.edit_username)).setText(username);
		if(password!=null)
			((EditText)view.findViewById(ViewIds.edit_password)).setText(password);
		if (msg != null)
			((TextView)view.findViewById(ViewIds.text_message)).setText(msg);

		// In token mode the message, username and password rows are hidden even when msg was set
		// above; only the token field and trusted checkbox are shown.
		if (tokenMode) {
        	view.findViewById(ViewIds.text_message).setVisibility(View.GONE);
        	view.findViewById(ViewIds.text_username).setVisibility(View.GONE);
        	view.findViewById(ViewIds.edit_username).setVisibility(View.GONE);
        	view.findViewById(ViewIds.text_password).setVisibility(View.GONE);
        	view.findViewById(ViewIds.edit_password).setVisibility(View.GONE);
        	view.findViewById(ViewIds.text_token).setVisibility(View.VISIBLE);
        	view.findViewById(ViewIds.edit_token).setVisibility(View.VISIBLE);
        	view.findViewById(ViewIds.trusted).setVisibility(View.VISIBLE);
        } else {
        	view.findViewById(ViewIds.text_message).setVisibility(View.VISIBLE);
        	view.findViewById(ViewIds.text_username).setVisibility(View.VISIBLE);
        	view.findViewById(ViewIds.edit_username).setVisibility(View.VISIBLE);
        	view.findViewById(ViewIds.text_password).setVisibility(View.VISIBLE);
        	view.findViewById(ViewIds.edit_password).setVisibility(View.VISIBLE);
        	view.findViewById(ViewIds.text_token).setVisibility(View.GONE);
        	view.findViewById(ViewIds.edit_token).setVisibility(View.GONE);
        	view.findViewById(ViewIds.trusted).setVisibility(View.GONE);
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null msg gives the login-to-continue title with an alert icon; any message gives the
		// login title with an info icon.
		if(msg==null){
			builder.setTitle(context.getString(BrowserStrings.browser_login_to_continue));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
		} else {
			builder.setTitle(context.getString(BrowserStrings.browser_login_secureweb));
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}
		builder.setView(view);
		builder.setPositiveButton(BrowserStrings.ok, new LastPassOkListener(this,view,onSuccess));
		builder.setOnCancelListener(new LastPassCancelListener(this,onCancel));
		dialog = builder.create();
		// Requests the soft keyboard when the dialog window gets focus.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

		//Focus the first field that still needs input, once the dialog is shown
		if(username!=null&&username.length()>=1){
			// Example: in token mode with both credentials non-empty, the token field gets focus.
			// Outside token mode with both filled (for example after an earlier OK on this object)
			// the username field gets focus. A username with an empty password focuses the
			// password field, and an empty username focuses the username field.
			if(password!=null&&password.length()>=1){
				if (tokenMode)
					view.findViewById(ViewIds.edit_token).requestFocus();
				else
					view.findViewById(ViewIds.edit_username).requestFocus();
			} else view.findViewById(ViewIds.edit_password).requestFocus();
		} else view.findViewById(ViewIds.edit_username).requestFocus();
	}



	/**
	 * Hides the keyboard attached to the view's window; a null input method service is skipped.
	 */
	public static void hideKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager)view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * cancel and dismiss only clear the password and the showing flag; they don't close the
	 * AlertDialog held in dialog.
	 */
	@Override
	public void cancel() {
		password = null;
		setDialogShowing(false);
	}

	@Override
	public void dismiss() {
		password = null;
		setDialogShowing(false);
	}
}
