/*
 * Runs account sign-up, sign-in or keycode activation for AccountCreationActivity off the UI
 * thread and routes the outcome back to the screen. One of the validate or login methods reads the
 * form, resets the shared fields on the activity (password, keycode, isExistingAccount,
 * flurryParams) and on the task, then calls execute. doInBackground reads those fields to pick a
 * license path and returns null on success, a sentinel code, or a message to show. onPostExecute
 * sends the collected parameters with Flurry.onEvent and then starts PortalAccountTask, restarts
 * the activity, opens a password dialog or shows the message. Failures inside doInBackground clear
 * the cached license, except the password-retry case.
 */
package com.obdator.security;

import android.content.Intent;
import android.text.TextUtils;

import com.obdator.engine.common.LicenseType;
import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;
import com.obdator.security.complete.R;

import java.util.HashMap;

class AccountCreationTask extends BackgroundTask<Boolean, Void, String> {
    /**
     * Shared state: the task writes the password, keycode and flags onto this activity before
     * running, and onPostExecute and PortalAccountTask read them back.
     */
    final AccountCreationActivity activity;
    /**
     * Set by the validate and login methods before execute and read by doInBackground and
     * onPostExecute.
     */
    private String accountName;
    private boolean optIn;
    /**
     * When true, doInBackground checks the keycode in activity.keycode before any account step;
     * only loginWithKeycode and validateActivation set it.
     */
    private boolean useKeycode;

    AccountCreationTask(AccountCreationActivity activity) {
        this.activity = activity;
    }

    /**
     * skipRegistration[0] only matters when useKeycode is set. True (from loginWithKeycode) checks
     * the keycode alone and then tries the account, passing the keycode where the later call
     * passes the password. False goes through the package checks and then the account verify and
     * create steps. Returns null for success, "NTT_DISTRO" or "CHK_PASSWD" as codes for
     * onPostExecute, or a message to show.
     */
    @Override
    protected String doInBackground(Boolean... skipRegistration) {
        String error = null;
        try {
            // Without a connection no license call is made; the cached license is dropped and the
            // network failure text is returned.
            if (!WebRequestHelper.isNetworkConnected(activity)) {
                LicenseManager.clearLicenseCache(activity.getApplicationContext());
                error = activity.getString(R.string.account_creation_reset_network_failure);

            } else {
                if (useKeycode) {
                    // This path returns on every outcome, so it never reaches the account verify
                    // and create steps below.
                    if (skipRegistration[0]) {
                        LicenseManager.checkLicenseKey(activity, activity.keycode);
                        if (LicenseManager.getLicenseType(activity) == LicenseType.Complete) {
                            try {
                                LicenseManager.verifyAndSaveAccount(activity, accountName, activity.keycode);
                            } catch (WRLicenseManagerException e) {
                                // Only a message containing "Password Failed" becomes the
                                // CHK_PASSWD code and marks the password as not accepted. Any
                                // other failure here leaves error null, so onPostExecute goes on
                                // to PortalAccountTask.
                                if (e.getLocalizedMessage().contains("Password Failed")) {
                                    error = "CHK_PASSWD";
                                    activity.passwordAccepted = false;
                                }
                            }
                            activity.flurryParams.put("createAccount", "skipRegistrationSuccess");
                            return error;
                        } else {
                            activity.flurryParams.put("licenseCheck LicenseType", "Not Complete License");
                            LicenseManager.clearLicenseCache(activity.getApplicationContext());
                            return activity.getString(R.string.account_creation_not_complete_keycode);
                        }
                    } else {
                        // For a complete package the keycode, account and password are checked
                        // together and must yield a Complete license. If neither this nor the NTT
                        // condition below holds, no keycode check runs and control falls through
                        // to the account steps.
                        if (LicenseManager.isCompletePackage(activity)) {
                            LicenseManager.checkLicenseWithCredentials(activity, activity.keycode, accountName, activity.password);
                            if (LicenseManager.getLicenseType(activity) != LicenseType.Complete) {
                                activity.flurryParams.put("licenseCheck LicenseType", "Not Complete License");
                                LicenseManager.clearLicenseCache(activity.getApplicationContext());
                                return activity.getString(R.string.account_creation_not_complete_keycode);
                            }
                        } else if (LicenseManager.isNttPackage(activity) && !LicenseManager.hasNonDefaultKey(activity)) {
                            // Product code part of the keycode
                            String licenseType = activity.keycode.substring(4, 8);
                            // The characters at indexes 4 to 7 must be one of six product codes,
                            // ignoring case; for example a keycode starting "ABCDnbmt" gives
                            // "nbmt", which passes.
                            if (!licenseType.equalsIgnoreCase("NBMT") && !licenseType.equalsIgnoreCase("NBSI")
                                    && !licenseType.equalsIgnoreCase("NSMT") && !licenseType.equalsIgnoreCase("NSSI")
                                    && !licenseType.equalsIgnoreCase("NDSI") && !licenseType.equalsIgnoreCase("NDMT")) {
                                LicenseManager.clearLicenseCache(activity.getApplicationContext());
                                return activity.getString(R.string.account_creation_not_complete_keycode);
                            } else  {
                                // An accepted product code activates the license, sets shield
                                // defaults and returns NTT_DISTRO, skipping account creation;
                                // onPostExecute then restarts the activity.
                                LicenseManager.checkLicenseKey(activity, activity.keycode);
                                LicenseManager.verifyLicense(activity);
                                Flurry.onEvent("Licensing: application activated");
                                SetupStateManager.initShieldDefaults(activity);
                                return "NTT_DISTRO";
                            }
                        }
                    }
                } else {
                    // Without a keycode, the license already held is verified before the account
                    // steps.
                    LicenseManager.verifyLicense(activity);
                    activity.flurryParams.put("non-complete strada license check", "Success");
                }

                // For an existing account the verify result is only recorded; a false result does
                // not stop the task, and createAccount below runs for new and existing accounts
                // alike.
                if (activity.isExistingAccount) {
                    if (LicenseManager.verifyAndSaveAccount(activity, accountName, activity.password)) {
                        activity.flurryParams.put("verifyAccount", "Success");
                    } else {
                        activity.flurryParams.put("verifyAccount", "Failure");
                    }
                }

                // A false result from createAccount is reported as a replication timeout and drops
                // the cached license.
                if (LicenseManager.createAccount(activity, accountName, activity.password, optIn)) {
                    activity.flurryParams.put("createAccount", "Success");
                } else {
                    activity.flurryParams.put("createAccount", "Failure");
                    LicenseManager.clearLicenseCache(activity.getApplicationContext());
                    return activity.getString(R.string.account_creation_keycode_replication_timeout);
                }
            }
        } catch (WRLicenseManagerException e) {
            activity.flurryParams.put("Exception", "WRLicenseManagerException: " + e.getLocalizedMessage());
            LicenseManager.clearLicenseCache(activity.getApplicationContext());
            WRLicenseManagerException.FailureType type = e.getFailureType();
            // The suffix names the failure type and its code; for example, a type X with code 5
            // becomes " [X(5)]". Most cases below prepend a message to it.
            error = " [" + type + "(" + type.getCode() + ")]";
            switch (type) {
                case Authentication:
                case LoginFailed:
                    Logger.error("Login failure creating account", e);
                    if (activity.isExistingAccount) {
                        error = activity.getString(R.string.account_creation_login_error) + error;
                    } else {
                        error = activity.getString(R.string.account_creation_error_account_already_exists) + error;
                    }
                    break;
                case NetworkNotConnected:
                case DbNotAvailable:
                case NetworkError:
                    Logger.error("Network failure creating account", e);
                    error = activity.getString(R.string.account_creation_reset_network_failure) + error;
                    break;
                case ActivationFailed:
                case ActivationFailedConsumer:
                case ActivationFailedFraud:
                    Logger.error("Too many activations or no activations remaining", e);
                    error = activity.getString(R.string.activation_too_many_activations) + error;
                    break;
                // These types keep only the bracketed suffix as the error, so the message shown is
                // just the type and code.
                case DisabledKeycode:
                case ActivationFailedOem:
                case InvalidKeycode:
                case WAccountHasBeenCancelled:
                case WAccountHasNotBeenConfirmed:
                case WInvalidEmailAddress:
                case WInvalidKeycode:
                case WKeycodeExpired:
                case WNeedToAssociateAccountToKeycode:
                case WNoAccountExists:
                case WNotCompleteKeycode:
                case WPasswordInvalid:
                case WUserAcctNotAssociatedWThisKeycodeAccount:
                case WUserDoesNotHaveMobileAccessSetup:
                    break;
                default:
                    Logger.error("Unexpected error performing license check (subtype=" + type + ")", e);
                    // A code of -1 puts the exception's own message into the license-check text
                    // instead of the suffix.
                    if (type.getCode() == -1) {
                        error = activity.getString(R.string.account_creation_license_check_error, e.getMessage());
                    } else {
                        error = activity.getString(R.string.account_creation_license_check_error, error);
                    }
                    break;
            }
        } catch (NetworkException me) {
            // NetworkException is mapped to the not-licensed message, not to the network failure
            // message.
            activity.flurryParams.put("Exception", "WRLicenseManagerMarketFailure: " + me.getLocalizedMessage());
            Logger.error("Paid app is not licensed to this user");
            LicenseManager.clearLicenseCache(activity.getApplicationContext());
            error = activity.getString(R.string.account_creation_application_not_licensed);
        } catch (ServiceException e) {
            activity.flurryParams.put("Exception", "WRLicenseManagerCredentialsInvalid: " + e.getLocalizedMessage());
            Logger.error("Credentials passed to license check were invalid", e);
            LicenseManager.clearLicenseCache(activity.getApplicationContext());
            error = activity.getString(R.string.account_creation_login_error);
        }
        return error;
    }

    /**
     * After the base hook runs, shows the logging-in or creating-account status depending on
     * isExistingAccount; nothing is shown once the activity is finishing.
     */
    @Override
    protected void loadLog() {
        super.loadLog();
        if (!activity.isFinishing()) {
            if (activity.isExistingAccount) {
                AccountCreationActivity.showStatus(activity, R.string.account_creation_logging_in);
            } else {
                AccountCreationActivity.showStatus(activity, R.string.account_creation_creating_account);
            }
        }
    }

    /**
     * The collected parameters are sent here once for every background outcome, before branching
     * on the result. Any exception raised while acting on the result is shown as an error message
     * instead of propagating.
     */
    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        Flurry.onEvent("Account Registration Details", activity.flurryParams);
        try {
            activity.dismissProgress();
            if (error == null) {
                // Success chains into PortalAccountTask, which continues with the same activity
                // fields.
                new PortalAccountTask(activity).execute();
            } else if (error.equals("NTT_DISTRO")) {
                // NTT_DISTRO relaunches AccountCreationActivity and finishes this instance.
                Intent intent = new Intent(activity, AccountCreationActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else if (error.equals("CHK_PASSWD")) {
                // CHK_PASSWD stores the account name as the secondary name before asking for the
                // password again.
                LicenseManager.setSecondaryName(activity, accountName);
                PasswordCheckTask.showPasswordDialogWithRecovery(activity, activity, null, false, false, false);
            } else {
                activity.showErrorMessage(error);
            }
        } catch (Exception e) {
            activity.showErrorMessage(e.getLocalizedMessage());
        }
    }

    final void validateNewAccount() {
        accountName = activity.newAccountEmail.getText().toString().trim().toLowerCase();
        activity.password = activity.newAccountPassword.getText().toString();
        optIn = activity.optInCheckBox.isChecked();
        activity.isExistingAccount = false;
        activity.flurryParams = new HashMap<>();
        useKeycode = false;
        activity.keycode = null;
        String confirmAccount = activity.newAccountConfirmEmail.getText().toString().trim().toLowerCase();
        String confirmPassword = activity.newAccountConfirmPassword.getText().toString();

        activity.flurryParams.put("New account", "true");
        activity.flurryParams.put("Account", accountName.contains("@") ? accountName.replace("@", "W") : accountName);

        if (!AccountCreationActivity.isValidEmail(activity, accountName, false)) {
            activity.flurryParams.put("email regex", "failed");
            Flurry.onEvent("Account Registration Details", activity.flurryParams);
            AccountCreationActivity.showError(activity, R.string.account_creation_invalid_email);
        } else if (!accountName.equals(confirmAccount)) {
            activity.flurryParams.put("email match", "failed");
            Flurry.onEvent("Account Registration Details", activity.flurryParams);
            AccountCreationActivity.showError(activity, R.string.account_creation_email_accounts_must_match);
        } else if (!LicenseManager.isValidPassword(activity.password, false)) {
            activity.flurryParams.put("pwd complexity requirement", "failed");
            Flurry.onEvent("Account Registration Details", activity.flurryParams);
            AccountCreationActivity.showError(activity, R.string.account_creation_password_complexity_failure);
        } else if (!activity.password.equals(confirmPassword)) {
            activity.flurryParams.put("password match", "failed");
            Flurry.onEvent("Account Registration Details", activity.flurryParams);
            AccountCreationActivity.showError(activity, R.string.account_creation_passwords_must_match);
        } else {
            // With useKeycode false, doInBackground skips the keycode branches and goes straight
            // to license verification.
            execute(false);
        }
    }

    /**
     * There is no confirmation field on this path, so only the email format and the password rules
     * are checked.
     */
    final void validateExistingAccount() {
        accountName = activity.existingAccountEmail.getText().toString().trim().toLowerCase();
        activity.password = activity.existingAccountPassword.getText().toString();
        optIn = false;
        activity.isExistingAccount = true;
        useKeycode = false;
        activity.keycode = null;
        activity.flurryParams = new HashMap<>();

        activity.flurryParams.put("Account", accountName.contains("@") ? accountName.replace("@", "W") : accountName);
        activity.flurryParams.put("Existing account", "true");

        if (!AccountCreationActivity.isValidEmail(activity, accountName, false)) {
            activity.flurryParams.put("email regex", "failed");
            Flurry.onEvent("Account Registration Details", activity.flurryParams);
            AccountCreationActivity.showError(activity, R.string.account_creation_invalid_email);
        } else if (!LicenseManager.isValidPassword(activity.password, false)) {
            activity.flurryParams.put("pwd complexity requirement", "failed");
            Flurry.onEvent("Account Registration Details", activity.flurryParams);
            AccountCreationActivity.showError(activity, R.string.account_creation_password_complexity_failure);
        } else {
            execute(false);
        }
    }

    /**
     * Passing true sends doInBackground down the keycode-only path. The password is cleared
     * because the keycode takes its place, keycodeLogin is set on the activity, and no input is
     * validated before execute.
     */
    final void loginWithKeycode(String account, String keycode) {
        accountName = normalizeAccount(account);
        activity.password = null;
        optIn = false;
        activity.isExistingAccount = true;
        useKeycode = true;
        activity.flurryParams = new HashMap<>();
        activity.keycode = keycode;

        activity.flurryParams.put("Account", accountName.contains("@") ? accountName.replace("@", "W") : accountName);
        activity.flurryParams.put("Keycode", activity.keycode);
        activity.keycodeLogin = true;

        execute(true);
    }

    /**
     * An account without "@" keeps only its digits; for example, "555 123-4567" becomes
     * "5551234567". An email is lower-cased with spaces removed. Null or empty input is returned
     * unchanged.
     */
    private String normalizeAccount(String account) {
        if (!TextUtils.isEmpty(account)) {
            if (!account.contains("@")) {
                account = account.replaceAll("[^\\d]", "");
            }
            account = account.toLowerCase().replace(" ", "");
        }
        return account;
    }

    /**
     * Reads the keycode from keycodeInput along with the existing-account email and password. NTT
     * packages check only the keycode format. Other packages check the email (with true as the
     * third argument), the password rules, then a keycode format chosen by longKeycodeFormat.
     */
    final void validateActivation() {
        accountName = activity.existingAccountEmail.getText().toString().trim().toLowerCase();
        activity.password = activity.existingAccountPassword.getText().toString();
        optIn = false;
        activity.isExistingAccount = true;
        useKeycode = true;
        activity.flurryParams = new HashMap<>();
        activity.keycode = activity.keycodeInput.getText().toString();
        int keycodeLength = activity.keycode.length();

        activity.flurryParams.put("Account", accountName.contains("@") ? accountName.replace("@", "W") : accountName);
        activity.flurryParams.put("Keycode", activity.keycode);

        if (LicenseManager.isNttPackage(activity)) {
            // Accepts exactly 20 characters of letters, digits and hyphens in any arrangement.
            if (keycodeLength != 20 || !activity.keycode.matches("[-\\p{Alnum}]+")) {
                AccountCreationActivity.showError(activity, R.string.activation_invalid_keycode);
                return;
            }
        } else {
            if (!AccountCreationActivity.isValidEmail(activity, accountName, true)) {
                activity.flurryParams.put("email regex", "failed");
                Flurry.onEvent("Account Registration Details", activity.flurryParams);
                AccountCreationActivity.showError(activity, R.string.account_creation_invalid_email);
                return;
            } else if (!LicenseManager.isValidPassword(activity.password, false)) {
                activity.flurryParams.put("pwd complexity requirement", "failed");
                Flurry.onEvent("Account Registration Details", activity.flurryParams);
                AccountCreationActivity.showError(activity, R.string.account_creation_password_complexity_failure);
                return;
            } else if (!activity.longKeycodeFormat) {
                if (keycodeLength != 20 || !activity.keycode.matches("[-\\p{Alnum}]+")) {
                    activity.flurryParams.put("Keycode check 20", "failed");
                    Flurry.onEvent("Account Registration Details", activity.flurryParams);
                    AccountCreationActivity.showError(activity, R.string.activation_invalid_keycode);
                    return;
                }
            } else {
                // The long format is five groups of four letters or digits joined by four hyphens,
                // 5 × 4 + 4 = 24 characters, for example "ABCD-1234-EFGH-5678-IJKL".
                if (keycodeLength != 24 || !activity.keycode.matches("^[a-zA-Z0-9]{4}+[-]{1}+[a-zA-Z0-9]{4}+[-]{1}+" +
                        "[a-zA-Z0-9]{4}+[-]{1}+[a-zA-Z0-9]{4}+[-]{1}+[a-zA-Z0-9]{4}")) {
                    activity.flurryParams.put("Keycode check 24", "failed");
                    Flurry.onEvent("Account Registration Details", activity.flurryParams);
                    AccountCreationActivity.showError(activity, R.string.activation_invalid_keycode);
                    return;
                }
            }
        }
        // With useKeycode true, execute(false) sends doInBackground through the package keycode
        // checks and then the account steps.
        execute(false);
    }
}
