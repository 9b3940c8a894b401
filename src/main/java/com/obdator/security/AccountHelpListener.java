/*
 * Click handler that opens NewAboutActivity, using the held account creation activity both as the
 * Intent's context and as the activity that starts it.
 */
package com.obdator.security;

import android.content.Intent;
import android.view.View;

class AccountHelpListener implements View.OnClickListener {
    final AccountCreationActivity activity;

    AccountHelpListener(AccountCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent brochureIntent = new Intent(activity, NewAboutActivity.class);
        activity.startActivity(brochureIntent);
    }
}
