/*
 * Keycode entry screen. showActivationDialog wires a text watcher that formats input and enables
 * OK, an OK listener that stores keycode and starts KeycodeActivationTask, and a cancel listener.
 * showActivationError picks a help link for HelpDialogClickListener. A successful license result
 * also starts the task.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obdator.security.complete.R;

/**
 * Activity screen for entering keycodes
 */
public class KeycodeActivationActivity extends SecureActivity implements ResultCallback {

	/**
	 * True expects dash-separated groups of four, 24 characters; false expects 20 plain
	 * characters.
	 */
	boolean groupedKeycode = true;
	String keycode;
	/**
	 * Written by showActivationError before the help button is shown; read when that button is
	 * pressed.
	 */
	String helpUrl = "";

	protected void onStarted() { }

	protected void onPostActivation() { }

	protected void onActivated() { }

	static KeycodeActivationActivity getContext(KeycodeActivationActivity activity) {
		return activity.self();
	}

	static void showActivationError(KeycodeActivationActivity activity, String message) {
		activity.showActivationError(message);
	}

	protected void showActivationDialog() {
		final Dialog d = new Dialog(self());
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.setTitle(R.string.registration_activation);
		d.setContentView(R.layout.accept_keycode);
		WindowManager.LayoutParams ll = d.getWindow().getAttributes();
		ll.width = WindowManager.LayoutParams.WRAP_CONTENT;
		d.getWindow().setAttributes(ll);

		final EditText text = (EditText) d.findViewById(R.id.keyCode);

		// That package type takes an ungrouped code; this is set before the watcher is attached.
		if(LicenseManager.isNttPackage(self())) {
			groupedKeycode = false;
		}

		final Button okButton = (Button)d.findViewById(R.id.keyCodeOK);
		// OK stays disabled until the watcher sees a full-length code.
		okButton.setEnabled(false);
		okButton.setOnClickListener(new KeycodeOkListener(this, text, d));

		Button cancelButton = (Button)d.findViewById(R.id.keyCodeCancel);
		cancelButton.setOnClickListener(new KeycodeCancelListener(this, d));

		text.addTextChangedListener(new KeycodeTextWatcher(this, okButton));

		d.show();
	}


	private void showActivationError(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(self());
		dialog.setTitle(R.string.error);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ok, null);

		// Checked in order, and the first match sets both the message prefix and the help link.
		// Any other error keeps the raw message and gets no help button.
		Boolean hasHelp = false;
		if(message.contains("InvalidKeycode")) {
			dialog.setMessage(self().getString(R.string.activation_invalid_keycode)+message);
			helpUrl = self().getString(R.string.account_creation_error_url_invalid_kc);
			hasHelp = true;
		} else if(message.contains("DisabledKeycode")) {
			dialog.setMessage(self().getString(R.string.activation_disabled_keycode)+message);
			helpUrl = self().getString(R.string.account_creation_error_url_disabled_kc);
			hasHelp = true;
		} else if(message.contains("ActivationFailedOem")) {
			dialog.setMessage(self().getString(R.string.activation_unexpected_error)+message);
			helpUrl = self().getString(R.string.account_creation_error_url_ActivationFailedOem);
			hasHelp = true;
		}

		if(hasHelp) {
			dialog.setNegativeButton(R.string.help, new HelpDialogClickListener(this));
		}

		try {
			dialog.show();
		} catch(WindowManager.BadTokenException e) {
			// the activity's window may already be gone
		}
	}

	@Override
	public void onLicenseResult(boolean success, int resultType) {
		if(success) {
			// The cast passes a null varargs array, not an array holding one null.
			new KeycodeActivationTask(this).execute((Void[]) null);
		} else {
			showActivationError(getString(R.string.invalidpassword));
		}
	}

	// Returns this activity as a context
	private KeycodeActivationActivity self() {
		return this;
	}
}
