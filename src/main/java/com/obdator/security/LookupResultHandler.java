/*
 * Receives the message that NetworkLookupThread sends when a lookup ends. On the thread this
 * handler was created on, it shows the whois dialog before dismissing progress; the message
 * contents are ignored.
 */
package com.obdator.security;

import android.os.Handler;
import android.os.Message;

public class LookupResultHandler extends Handler
{
    final PrivacyAuditNetworkActivity activity;

    public LookupResultHandler(PrivacyAuditNetworkActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        activity.showWhoisDialog();
        activity.dismissProgress();
    }
}
