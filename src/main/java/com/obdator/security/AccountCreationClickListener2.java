/*
 * Handles the account-creation button. Once login is complete it moves to the LoginComplete stage.
 * Otherwise it validates the typed email or phone number and asks KeycodeFetcher for a keycode.
 */
package com.obdator.security;

import android.view.View;

import com.obdator.security.complete.R;

class AccountCreationClickListener2 implements View.OnClickListener {
    final AccountCreationActivity activity;

    AccountCreationClickListener2(AccountCreationActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        if (activity.loginComplete) {
            activity.goToStage(LoginStage.LoginComplete);
        } else {
            String emailOrNumber = activity.accountInput.getText().toString();

            if (!activity.validateInput(emailOrNumber, true)) {
                activity.showError(R.string.account_creation_invalid_email_or_phone_number);
            } else {
                activity.showProgress(R.string.please_wait);

                KeycodeFetcher fetcher = new KeycodeFetcher();
                fetcher.setListener(activity);
                // The activity is the fetcher's listener, so the later result goes to it. A true
                // return only records the pending account; false clears the activity state and
                // shows the network-failure message.
                if (fetcher.fetchUserKeycode(activity.getApplicationContext(), emailOrNumber)) {
                    activity.pendingAccount = emailOrNumber;
                } else {
                    activity.resetState();
                    activity.showFailure(R.string.account_creation_reset_network_failure);
                }
            }
        }
    }
}
