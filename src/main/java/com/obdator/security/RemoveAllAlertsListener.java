/*
 * Click handler that asks PasswordManager to remove every alert.
 */
package com.obdator.security;

import android.view.View;

class RemoveAllAlertsListener implements View.OnClickListener {
    final SupportActivity activity;

    RemoveAllAlertsListener(SupportActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        // Any exception from the removal is discarded, so the click gives no result either way.
        try { PasswordManager.removeAllAlerts(activity.getApplicationContext()); } catch (Exception ex) {}
    }
}
