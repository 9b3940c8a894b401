/*
 * Finishes setup with the portal after AccountCreationTask succeeds, reading the same
 * AccountCreationActivity fields. doInBackground fetches the EULA code for packages other than
 * NTT, then creates the portal account with the stored password, reports settings, clears alerts
 * and updates the keycode in that order; the first exception stops the rest. Each of the three
 * portal exception types records its message, clears the cached license and becomes a user
 * message. onPostExecute either calls onAccountCreated or shows that message.
 */
package com.obdator.security;

import com.obdator.security.complete.R;

class PortalAccountTask extends BackgroundTask<Void, Void, String> {
    final AccountCreationActivity activity;

    PortalAccountTask(AccountCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        String error = null;
        try {
            if (!LicenseManager.isNttPackage(activity)) {
                LicenseManager.fetchEulaCode(activity, 1);
            }
            PasswordManager.createAccount(activity, null, activity.password);
            SettingsReporter.reportAllSettings(activity);
            PasswordManager.removeAllAlerts(activity);
            PasswordManager.updateKeycode(activity);
        } catch (PortalRequestException requestException) {
            activity.flurryParams.put("Exception", "MobilePortalUnexpectedErrorException: " + requestException.getLocalizedMessage());
            Logger.error("Portal: Unexpected error creating account", requestException);
            LicenseManager.clearLicenseCache(activity.getApplicationContext());
            // The unexpected-error text is a format string that receives the exception's message.
            error = String.format(activity.getString(R.string.account_creation_unexpected_error), requestException.getLocalizedMessage());
        } catch (PortalResultException resultException) {
            activity.flurryParams.put("Exception", "MobilePortalLoginFailedException: " + resultException.getLocalizedMessage());
            Logger.error("Portal: Login failure creating account", resultException);
            LicenseManager.clearLicenseCache(activity.getApplicationContext());
            // A login failure reads as a wrong login for an existing account and as an
            // already-registered address for a new one.
            if (activity.isExistingAccount) {
                error = activity.getString(R.string.account_creation_login_error);
            } else {
                error = activity.getString(R.string.account_creation_error_account_already_exists);
            }
        } catch (PortalConnectionException netException) {
            activity.flurryParams.put("Exception", "MobilePortalNetworkException: " + netException.getLocalizedMessage());
            Logger.error("Portal: Network failure creating account", netException);
            LicenseManager.clearLicenseCache(activity.getApplicationContext());
            error = activity.getString(R.string.account_creation_reset_network_failure);
        }
        return error;
    }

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
     * Progress is dismissed and the parameters are sent before branching on the result.
     */
    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);
        activity.dismissProgress();
        Flurry.onEvent("Account Registration Details", activity.flurryParams);
        if (error == null) {
            activity.onAccountCreated();
        } else {
            activity.showErrorMessage(error);
        }
    }
}
