/*
 * Activates a keycode off the UI thread and then shows the outcome. onPreExecute opens a progress
 * dialog. doInBackground checks the keycode's format, activates it with LicenseManager and turns
 * any failure into a message string. onPostExecute closes the dialog and picks a success dialog, a
 * password prompt, an "upgrade to complete" dialog or an error display from that string. The
 * background and UI steps talk only through the returned string: null means success, and two fixed
 * strings act as markers that showActivationResult matches exactly.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;
import com.obdator.security.complete.R;

class KeycodeActivationTask extends BackgroundTask {
	final KeycodeActivationActivity activity;

	private ProgressDialog progressDialog;

	KeycodeActivationTask(KeycodeActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return activateKeycode((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showActivationResult((String) result);
	}

	/**
	 * Returns null on success; otherwise returns a user-facing message or one of the markers
	 * "Complete keycode" and "Password mismatch". The format check runs first, so a badly formed
	 * keycode never reaches the license server.
	 */
	protected String activateKeycode(Void... params) {
		int len = activity.keycode.length();
		if (LicenseManager.isNttPackage(KeycodeActivationActivity.getContext(activity))) {
			// Characters 5 to 8 (indexes 4 to 7) hold the edition code. For example, a key made of
			// four characters, then "NSSI", then twelve more passes this part of the check.
			String lookup = activity.keycode.substring(4, 8);
			// In the NTT package the key must be exactly 20 characters of letters, digits or
			// hyphens, and its edition code must be one of the six listed, compared
			// case-insensitively.
			if ((len != 20 || !activity.keycode.matches("[-\\p{Alnum}]+")
					|| (!lookup.equalsIgnoreCase("NBMT") && !lookup.equalsIgnoreCase("NBSI") && !lookup
							.equalsIgnoreCase("NSMT") && !lookup.equalsIgnoreCase("NSSI")
							&& !lookup.equalsIgnoreCase("NDSI") && !lookup.equalsIgnoreCase("NDMT")))) {
				return KeycodeActivationActivity.getContext(activity).getString(
						R.string.account_creation_not_complete_keycode);
			}
		} else {
			// Otherwise the key must be five groups of four letters or digits joined by single
			// hyphens. Four groups of five characters plus the last four gives 24, so the length
			// test and the pattern agree.
			if ((len != 24 || !activity.keycode.matches("^[a-zA-Z0-9]{4}+[-]{1}+[a-zA-Z0-9]{4}+[-]{1}+[a-zA-Z0-9]{4}+[-]{1}+[a-zA-Z0-9]{4}+[-]{1}+[a-zA-Z0-9]{4}"))) {
				return KeycodeActivationActivity.getContext(activity).getString(
						R.string.activation_invalid_keycode);
			}
		}

		String error = null;
		try {
			LicenseManager.checkLicenseKey(KeycodeActivationActivity.getContext(activity),
					activity.keycode);
			LicenseManager.verifyLicense(KeycodeActivationActivity.getContext(activity));
		} catch (WRLicenseManagerException e) {
			WRLicenseManagerException.FailureType subtype = e.getFailureType();
			// Every license failure message ends with a suffix like " [Subtype(code)]". For
			// DisabledKeycode, InvalidKeycode and ActivationFailedOem this suffix alone is what
			// the user sees.
			error = " [" + subtype + "(" + subtype.getCode() + ")]";
			switch (subtype) {
			case NetworkNotConnected:
			case NetworkError:
			case DbNotAvailable:
				Logger.error("Network failure activating license", e);
				error = KeycodeActivationActivity.getContext(activity).getString(
						R.string.account_creation_reset_network_failure)
						+ error;
				break;
			case DisabledKeycode:
			case InvalidKeycode:
			case ActivationFailedOem:
				break;
			case ActivationFailed:
			case ActivationFailedFraud:
			case ActivationFailedConsumer:
				Logger.error("Too many activations or no activations remaining", e);
				error = KeycodeActivationActivity.getContext(activity).getString(
						R.string.activation_too_many_activations)
						+ error;
				break;
			default:
				Logger.error("Unexpected error performing license check (subtype=" + subtype + ")", e);
				// A code of -1 is told apart by the exception text. The marker text maps to the
				// "Complete keycode" marker, and any other text is shown in full after a line
				// break.
				if (subtype.getCode() == -1) {
					String exceptionMessage = e.getLocalizedMessage();
					if (exceptionMessage.contains("WSAC keycode used in non-complete version of app")) {
						// Keycode of the complete edition used in this edition of the app
						error = "Complete keycode";
					} else {
						error = KeycodeActivationActivity.getContext(activity).getString(
								R.string.activation_license_check_error)
								+ "\n" + e.getLocalizedMessage();
					}
				} else {
					error = KeycodeActivationActivity.getContext(activity).getString(
							R.string.activation_license_check_error)
							+ error;
				}
				break;
			}
		} catch (NetworkException e) {
			Logger.error("Paid app is not licensed to this user", e);
			error = KeycodeActivationActivity.getContext(activity).getString(
					R.string.account_creation_application_not_licensed);
		} catch (ServiceException e) {
			Logger.error("Credentials invalid", e);
			// The marker is matched in showActivationResult, which then prompts for the password
			// instead of showing an error.
			error = "Password mismatch";
		}

		return error;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Indeterminate and not cancelable, so the user cannot dismiss it while activation runs;
		// showActivationResult cancels it.
		progressDialog = ProgressDialog.show(KeycodeActivationActivity.getContext(activity), null, activity.getResources()
				.getString(R.string.activation_activating), true, false);
	}

	/**
	 * Runs on the UI thread with the string from activateKeycode. The progress dialog is closed
	 * first in every case, even if the activity is finishing.
	 */
	protected void showActivationResult(String error) {
		super.onPostExecute(error);

		progressDialog.cancel();

		// Nothing is shown over an activity that is already finishing, and onPostActivation is
		// skipped too.
		if (!activity.isFinishing()) {
			if (error == null) {
				// No error means the activation succeeded.
				new Thread(new LicenseRefreshRunnable(this)).start();

				AlertDialog.Builder builder = new AlertDialog.Builder(KeycodeActivationActivity.getContext(activity));
				builder.setTitle(R.string.success);
				builder.setMessage(activity.getString(R.string.activation_success));
				builder.setPositiveButton(R.string.ok, new OpenMainActivityListener(this));
				builder.show();

				NotificationHelper.updateNotification(KeycodeActivationActivity.getContext(activity));

				SetupStateManager.applyUpgradeFlags(KeycodeActivationActivity.getContext(activity), true, true);

				activity.onActivated();
				activity.onStarted();
			} else if (error.equals("Password mismatch")) {
				PasswordCheckTask.promptPassword(KeycodeActivationActivity.getContext(activity), true, false);
			} else if (error.equals("Complete keycode")) {
				AlertDialog dialog2 = new AlertDialog.Builder(KeycodeActivationActivity.getContext(activity)).create();
				dialog2.setTitle(R.string.activation_need_complete_app);
				dialog2.setMessage(activity.getString(R.string.activation_complete_keycode_in_non_complete_binary));
				dialog2.setButton(activity.getString(R.string.activation_get_complete_app), new OpenMarketListener(this));
				dialog2.setButton2(activity.getString(R.string.cancel), new DismissListener(this));
				dialog2.show();
			} else {
				KeycodeActivationActivity.showActivationError(activity, error);
			}

			// Runs after every branch, success or failure, as long as the activity is not
			// finishing.
			activity.onPostActivation();
		}
	}
}
