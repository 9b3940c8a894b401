/*
 * Click handler that restores the default LP server through the activity's resetLpServer method.
 */
package com.obdator.security;

import android.view.View;

class ResetLpServerListener implements View.OnClickListener {
    final SupportActivity activity;

    ResetLpServerListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetLpServer();
    }
}
