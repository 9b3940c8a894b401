/*
 * When a dialog is cancelled, asks the activity's whoisTask to cancel. Any exception, including
 * one from a null task, is ignored.
 */
package com.obdator.security;

import android.content.DialogInterface;

class LookupCancelListener implements DialogInterface.OnCancelListener
{
    final PrivacyAuditNetworkActivity activity;

    LookupCancelListener(PrivacyAuditNetworkActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        try
        {
            activity.whoisTask.cancel();
        }
        catch (Exception e)
        {
        }
    }
}
