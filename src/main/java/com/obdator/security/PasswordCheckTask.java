/*
 * Verifies the account password in a background task and reports a boolean to a ResultCallback; it
 * also builds the password and PIN prompts. The password prompt's OK button runs a new task with
 * the typed text, and doInBackground checks that text against the license manager. The
 * BackgroundTask hook loadLog shows an optional progress dialog, and onPostExecute hides it,
 * stamps the time on success and calls the callback. Static state is shared by every task:
 * activeDialog holds the one prompt that BaseActivity.onPause dismisses, and lastVerifiedTime
 * backs isRecentlyVerified.
 */
package com.obdator.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.obdator.engine.common.LmExceptions;
import com.obdator.security.complete.R;

import java.util.Date;

/**
 * A task for verifying a password and then notifying a callback with the result.
 */
public class PasswordCheckTask extends BackgroundTask {

	private Context context = null;

	/**
	 * Wall-clock milliseconds of the last successful check. The starting value of 0 makes
	 * isRecentlyVerified return false for any realistic window.
	 */
	private static long lastVerifiedTime = 0;
	private ResultCallback callback;

	/**
	 * Package-visible so that ResetDialogListener can clear it when the tracked dialog closes.
	 */
	static AlertDialog activeDialog = null;
	
	private boolean showProgress = false;
	private ProgressDialog progressDialog = null;

	/**
	 * shouldShowProgress is unboxed here, so a null Boolean throws NullPointerException.
	 */
	public PasswordCheckTask(Context ctx, Boolean shouldShowProgress, ResultCallback command) {
		showProgress = shouldShowProgress;
		context = ctx;

		callback = command;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		// The execute arguments must be a String array: element 0 is the typed password and an
		// optional element 1 is a cached value.
		String[] tokens = (String[]) args;
		return verifyPassword(tokens);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		applyResult((Boolean) result);
	}

	/**
	 * Returns true if the password has been verified within the given number of minutes.
	 * @param minutes number of minutes a verification stays valid
	 * @return true if the last successful verification is recent enough
	 */
	public static boolean isRecentlyVerified(int minutes) {
		long now = new Date().getTime();
		long timeSince = now - lastVerifiedTime;
		// For example, minutes = 5 allows 300000 ms since the last success. The product is int
		// arithmetic, so a very large minute count overflows.
		return (timeSince <= (minutes * 60 * 1000));
	}

	/**
	 * Returns false when there is no secondary name. A cached value in args[1] is used only when
	 * the typed password is empty, and a cached success stores nothing. A typed success saves the
	 * pass id and enables the portal. A login failure leaves the result false, and any other
	 * license-manager error falls back to verifyKeyCode.
	 */
	protected Boolean verifyPassword(String... args) {
		String password = args[0];
		Boolean result = false;

		String username = LicenseManager.getSecondaryName(context);

		if (username == null || username.length() < 1) {
			Logger.debug("WebrootSecurity", "Login failed because username is null or empty.");
		} else {

			try {
				String cachedPassword = "";

				// Null is treated as empty so that the length checks below cannot throw.
				if (password == null)
					password = "";

				if (password.length() == 0 && args.length > 1)
					cachedPassword = args[1];

				if (cachedPassword.length() > 0) { 
					if (LicenseManager.checkAccount(context, username, cachedPassword)) {
						result = true;
					}
				} else {
					result = LicenseManager.checkAccount(context, username, password);
					// on success, store the credential hash and mark the password as verified
					if (result) {
						PrefsStore.saveLastPassId(context, LicenseManager.computePassId(username, password));
						PasswordManager.setPortalEnabled(context, true);
					}
				}
			} catch (LmExceptions.WRLicenseManagerLoginFailed wrlmlf) {
				Logger.debug("WebrootSecurity", "Login failed");
			} catch (LmExceptions.WRLicenseManagerException e) {
				Logger.debug("WebrootSecurity", "Failure trying to verify password against server.  Using cached version.");
				// This fallback checks the typed password even when a cached value was being
				// checked.
				result = LicenseManager.verifyKeyCode(context, password);
			}
		}

		return result;
	}

	@Override
	protected void loadLog() {
		super.loadLog();

		// If the progress dialog cannot be shown, progressDialog stays null and applyResult skips
		// cancelling it.
		if (showProgress) {
			try {
				progressDialog = ProgressDialog.show(context, null, context.getResources().getString(
						R.string.verifying_password), true, false);
			} catch (Exception e) {
				progressDialog = null;
			}
		}
	}

	protected void applyResult(Boolean result) {

		// This calls the parent's onPostExecute directly, because this class's own onPostExecute
		// routes to this method.
		super.onPostExecute(result);

		if (showProgress) {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
			} catch (Exception e) {
				// ignore
			}
		}

		// Only a success moves the timestamp, so a failed attempt does not reset
		// isRecentlyVerified.
		if (result) {
			lastVerifiedTime = new Date().getTime();
		}

		// The callback is called on every outcome, so it must handle false as well as true.
		callback.onResult(result);

	}

	/**
	 * Prompts for the account password and, if requested, finishes the current activity when canceled. Fires a
	 * PasswordCheckTask upon OK.
	 */

	public static void promptPassword(SecureActivity activity, boolean openModal, boolean finishOnCancel) {
		// Request code 0 is what the activity's onLicenseResult receives through
		// ResultCallbackAdapter.
		promptPasswordForAction(activity, openModal, finishOnCancel, 0);
	}

	public static void promptPasswordForAction(SecureActivity activity, boolean openModal, boolean finishOnCancel, int requestCode) {
		ResultCallbackAdapter callback = new ResultCallbackAdapter(activity, requestCode);
		showPasswordDialog(activity, callback, activity, openModal, finishOnCancel);
	}

	public static void showPasswordDialog(Context context, final ResultCallback callback, final Activity activity, boolean openModal, boolean finishOnCancel) {
		showPasswordDialogWithRecovery(context, callback, activity, openModal, finishOnCancel, true);
	}

	public static void showPasswordDialogWithRecovery(Context context, final ResultCallback callback, final Activity activity, boolean openModal, boolean finishOnCancel,
		boolean allowForgotPassword) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final EditText input = new EditText(context);
		input.setWidth(300);
		input.setHint(R.string.enter_your_password);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);

		builder.setTitle(R.string.enter_password_to_continue);

		// The prompt is cancelable only when Forgot Password is offered. Without that button the
		// back key cannot close it, and PasswordCancelListener is not reached that way.
		builder.setCancelable(allowForgotPassword);

		builder.setOnCancelListener(new PasswordCancelListener(activity, finishOnCancel));

		builder.setPositiveButton(R.string.ok, new PasswordOkListener(context, callback, input));

		if (allowForgotPassword) {
			// The same activity is passed so that the browser path can finish it after opening the
			// recovery page.
			builder.setNeutralButton(context.getResources().getString(R.string.forgot_password), new ForgotPasswordListener(openModal, context, activity));
		}

		final AlertDialog alert;
		try {
			alert = builder.create();
			alert.show();
			// After show, clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the password field take
			// input focus, and the next line asks for the soft keyboard to stay visible.
			alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			// The prompt is tracked only after a successful show; any exception skips tracking and
			// is dropped.
			PasswordCheckTask.trackDialog(alert);
		}
		catch (Exception e) {
			// ignore an exception from a dialog being displayed
		}

	}
	
	/**
	 * Prompts for the PIN and, if requested, finishes the current activity when canceled.
	 */
	public static void showPinDialog(Context context, final ResultCallback callback, final Activity activity,
			boolean finishOnCancel) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final EditText input = new EditText(context);
		input.setWidth(300);
		input.setHint(R.string.enter_your_pin);
		// SDK 11 and later get a numeric password keypad. Older releases lack
		// TYPE_NUMBER_VARIATION_PASSWORD, so they get a text password field.
		if (Build.VERSION.SDK_INT > 10) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		builder.setView(input);

		builder.setTitle(R.string.enter_pin_to_continue);

		builder.setCancelable(true);

		builder.setOnCancelListener(new PinCancelListener(activity, finishOnCancel));

		// The PIN is checked in the click handler itself, with no background task or progress
		// dialog.
		builder.setPositiveButton(R.string.ok, new PinOkListener(input, context, callback));

		final AlertDialog alert;
		try {
			// builder.show creates and shows the dialog in one call. Unlike the password prompt,
			// no window flags are changed here.
			alert = builder.show();
			PasswordCheckTask.trackDialog(alert);
		}
		catch (Exception e) {
			// ignore an exception from a dialog being displayed
		}
	}
	
	/**
	 * Any previously tracked dialog is replaced without being dismissed, so only the most recent
	 * dialog is tracked.
	 */
	static void trackDialog(AlertDialog alertDialog) {
		activeDialog = alertDialog;
		activeDialog.setOnDismissListener(new ResetDialogListener());
	}

	public static void dismissDialog() {
		try {
			// Dismissing the dialog triggers ResetDialogListener, which clears the field; the
			// assignment below still covers the null and exception cases.
			if (activeDialog != null) {
				activeDialog.dismiss();
			}
		}
		catch (Exception e) {}
		activeDialog = null;
	}

}
