/*
 * Click handler that opens the activation dialog of the NewRegistrationActivity it was built with,
 * whatever view was clicked.
 */
package com.obdator.security;

class RegistrationMenuClickListener implements android.view.View.OnClickListener {
    final NewRegistrationActivity activity;

    RegistrationMenuClickListener(NewRegistrationActivity activity) {
        this.activity = activity;
        return;
    }

    @Override
    public void onClick(android.view.View v)
    {
        this.activity.showActivationDialog();
        return;
    }
}
