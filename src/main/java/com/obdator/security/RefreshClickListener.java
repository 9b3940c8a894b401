/*
 * Click handler that only asks the battery activity to show its info dialog; it starts no reload
 * itself.
 */
package com.obdator.security;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
    final PrivacyAuditBatteryActivity activity;

    RefreshClickListener(PrivacyAuditBatteryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.showInfoDialog();
    }
}
