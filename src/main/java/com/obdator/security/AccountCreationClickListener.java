/*
 * Moves the account creation screen from its first step to its second, and carries the first
 * step's text over when it holds more than whitespace.
 */
package com.obdator.security;

import android.view.View;

class AccountCreationClickListener implements View.OnClickListener {
    final AccountCreationActivity activity;

    AccountCreationClickListener(AccountCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.firstStepView.setVisibility(View.GONE);
        activity.secondStepView.setVisibility(View.VISIBLE);
        // The trim applies only to the test, so the copied text keeps any leading or trailing
        // spaces.
        if (!activity.firstStepInput.getText().toString().trim().equals("")) {
            activity.secondStepInput.setText(activity.firstStepInput.getText());
        }
    }
}
