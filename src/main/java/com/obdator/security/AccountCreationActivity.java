package com.obdator.security;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obdator.security.complete.R;

import java.util.HashMap;

/**
 * Account screen: create a new account, sign in to an existing one, activate a keycode for it, or
 * fetch the account's keycode by e-mail or phone number. Each action is confirmed first (the
 * licence agreement), then AccountCreationTask checks the licence and PortalAccountTask sets the
 * account up on the portal.
 */
public class AccountCreationActivity extends SecureActivity implements KeycodeListener, ResultCallback {

	// first step: the e-mail, copied to the new account panel
	View firstStepView;
	EditText firstStepInput;
	// second step: the new account panel
	View secondStepView;
	EditText secondStepInput;
	EditText newAccountEmail;
	EditText newAccountConfirmEmail;
	EditText newAccountPassword;
	EditText newAccountConfirmPassword;
	CheckBox optInCheckBox;

	// the sign-in panel, reached from the new account panel with its e-mail copied over
	View currentPanel;
	View nextPanel;
	EditText sourceField;
	EditText targetField;
	EditText secondTargetField;
	EditText existingAccountEmail;
	EditText existingAccountPassword;
	EditText keycodeInput;
	Button submitButton;
	EditText accountInput;

	String browserUrl = null;
	boolean confirmDialogShowing = false;
	HashMap<String, String> flurryParams = new HashMap<String, String>();

	boolean isExistingAccount = false;
	String keycode = null;
	boolean keycodeLogin = false;
	boolean loginComplete = false;
	boolean longKeycodeFormat = true;
	boolean useDashedKeyFormat = true;
	String password = null;
	boolean passwordAccepted = true;
	String pendingAccount = null;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_creation);

		// Partner keycodes are 20 characters without dashes.
		useDashedKeyFormat = !LicenseManager.isNttPackage(this);
		longKeycodeFormat = useDashedKeyFormat;

		firstStepView = findViewById(R.id.accountFirstStep);
		firstStepInput = (EditText) findViewById(R.id.accountFirstStepEmail);
		secondStepView = findViewById(R.id.accountNewPanel);
		newAccountEmail = (EditText) findViewById(R.id.accountNewEmail);
		secondStepInput = newAccountEmail;
		newAccountConfirmEmail = (EditText) findViewById(R.id.accountNewConfirmEmail);
		newAccountPassword = (EditText) findViewById(R.id.accountNewPassword);
		newAccountConfirmPassword = (EditText) findViewById(R.id.accountNewConfirmPassword);
		optInCheckBox = (CheckBox) findViewById(R.id.accountOptIn);

		currentPanel = secondStepView;
		nextPanel = findViewById(R.id.accountLoginPanel);
		existingAccountEmail = (EditText) findViewById(R.id.accountExistingEmail);
		existingAccountPassword = (EditText) findViewById(R.id.accountExistingPassword);
		keycodeInput = (EditText) findViewById(R.id.accountKeycode);
		submitButton = (Button) findViewById(R.id.accountActivateButton);
		accountInput = (EditText) findViewById(R.id.accountFetchInput);
		sourceField = newAccountEmail;
		targetField = existingAccountEmail;
		secondTargetField = accountInput;

		findViewById(R.id.accountFirstStepNext).setOnClickListener(new AccountCreationClickListener(this));
		findViewById(R.id.accountCreateButton).setOnClickListener(new SubmitClickListener(this));
		findViewById(R.id.accountHaveAccount).setOnClickListener(new AccountCreationCopyListener(this));
		findViewById(R.id.accountLoginButton).setOnClickListener(new LoginClickListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
		submitButton.setEnabled(false);
		keycodeInput.addTextChangedListener(new AccountKeyTextWatcher(this));
		findViewById(R.id.accountFetchKeycodeButton).setOnClickListener(new AccountCreationClickListener2(this));
		findViewById(R.id.accountAbout).setOnClickListener(new AccountCreationAboutListener(this));
		findViewById(R.id.accountHelp).setOnClickListener(new AccountHelpListener(this));
		findViewById(R.id.accountInfo).setOnClickListener(new AccountInfoListener(this));
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	/**
	 * Asks to accept the licence agreement, then runs the action; a second request while the
	 * question shows is dropped.
	 */
	static void doAccountAction(final AccountCreationActivity activity, AccountAction action) {
		if (activity.confirmDialogShowing) {
			return;
		}
		activity.confirmDialogShowing = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.account_creation_confirm_title);
		builder.setMessage(R.string.account_creation_confirm_text);
		builder.setPositiveButton(R.string.account_creation_accept, new AccountCreationConfirmListener(activity, action));
		builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(false);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.confirmDialogShowing = false;
			}
		});
		builder.show();
	}

	void onPendingActionReady(AccountAction action) {
		AccountCreationTask task = new AccountCreationTask(this);
		if (action == AccountAction.Login) {
			// With a fetched keycode and no password the keycode alone signs in.
			if (loginComplete && existingAccountPassword.getText().length() == 0) {
				task.loginWithKeycode(pendingAccount, keycodeInput.getText().toString());
			} else {
				task.validateExistingAccount();
			}
		} else if (secondStepView.getVisibility() == View.VISIBLE) {
			task.validateNewAccount();
		} else {
			task.validateActivation();
		}
	}

	void goToStage(LoginStage stage) {
		firstStepView.setVisibility(View.GONE);
		if (stage == LoginStage.Submit) {
			nextPanel.setVisibility(View.GONE);
			secondStepView.setVisibility(View.VISIBLE);
		} else {
			secondStepView.setVisibility(View.GONE);
			nextPanel.setVisibility(View.VISIBLE);
			if (stage == LoginStage.LoginComplete) {
				existingAccountPassword.requestFocus();
			}
		}
	}

	/**
	 * The account is set up on the portal: setup goes on with the configurator's portal step.
	 */
	void onAccountCreated() {
		Flurry.onEvent("Account created");
		PrefsStore.setBooleanPref(this, "PREF_CONFIGURATOR_STARTED", true);
		startActivity(new Intent(this, ConfiguratorPortalScreen.class));
		finish();
	}

	void resetState() {
		dismissProgress();
		pendingAccount = null;
		loginComplete = false;
		keycodeLogin = false;
	}

	/**
	 * True for an e-mail address, or with allowPhoneNumber also for a phone number.
	 */
	static boolean isValidEmail(Context context, String account, boolean allowPhoneNumber) {
		if (TextUtils.isEmpty(account)) {
			return false;
		}
		if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
			return true;
		}
		return allowPhoneNumber && !account.contains("@") && account.replaceAll("[^\\d]", "").length() >= 7
				&& Patterns.PHONE.matcher(account).matches();
	}

	boolean validateInput(String account, boolean allowPhoneNumber) {
		return isValidEmail(this, account == null ? null : account.trim(), allowPhoneNumber);
	}

	@Override
	public void onKeycodeReceived(String fetchedKeycode) {
		dismissProgress();
		if (fetchedKeycode == null || fetchedKeycode.length() == 0) {
			resetState();
			showFailure(R.string.account_creation_keycode_not_found);
		} else {
			keycodeInput.setText(fetchedKeycode);
			existingAccountEmail.setText(pendingAccount);
			loginComplete = true;
			goToStage(LoginStage.LoginComplete);
		}
	}

	/**
	 * Result of the password asked when the keycode's account has another password.
	 */
	@Override
	public void onResult(boolean result) {
		passwordAccepted = result;
		if (result) {
			new PortalAccountTask(this).execute();
		} else {
			showError(R.string.invalidpassword);
		}
	}

	static void showStatus(AccountCreationActivity activity, int messageId) {
		activity.showProgress(messageId);
	}

	void showProgress(int messageId) {
		dismissProgress();
		try {
			progressDialog = ProgressDialog.show(this, null, getString(messageId), true, false);
		} catch (WindowManager.BadTokenException e) {
			// the window may already be gone
		}
	}

	void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the window may already be gone
			}
			progressDialog = null;
		}
	}

	static void showError(AccountCreationActivity activity, int messageId) {
		activity.showError(messageId);
	}

	/**
	 * Shows the error; OK puts the focus back on the field that had it.
	 */
	void showError(int messageId) {
		View focused = getCurrentFocus();
		EditText field = (focused instanceof EditText) ? (EditText) focused : firstStepInput;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.ok, new AccountCreationFocusListener(this, field));
		builder.show();
	}

	void showErrorMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new AccountCreationDialogClickListener(this));
		builder.show();
	}

	/**
	 * Shows a failure with a button to the help pages.
	 */
	void showFailure(int messageId) {
		browserUrl = PasswordManager.getHelpUrl(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.ok, new AccountCreationDialogClickListener(this));
		builder.setNeutralButton(R.string.help, new OpenBrowserDialogListener(this));
		builder.show();
	}
}
