/*
 * Click handler that opens the LP server dialog through the activity.
 */
package com.obdator.security;

import android.view.View;

class SetLpServerListener implements View.OnClickListener {
    final SupportActivity activity;

    SetLpServerListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLpServerDialog();
    }
}
