/*
 * Click handler that starts NewAboutActivity from the held account creation activity, the same as
 * AccountHelpListener does.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class AccountInfoListener implements View.OnClickListener {
    final AccountCreationActivity activity;

    AccountInfoListener(AccountCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, NewAboutActivity.class));
    }
}
