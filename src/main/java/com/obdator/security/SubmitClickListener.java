/*
 * Passes a click on to AccountCreationActivity.doAccountAction as a Submit action for the activity
 * given at construction.
 */
package com.obdator.security;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final AccountCreationActivity activity;

    SubmitClickListener(AccountCreationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AccountCreationActivity.doAccountAction(activity, AccountAction.Submit);
    }

}
