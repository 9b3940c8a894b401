package com.obdator.security;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the messaging app on the conversation with the sender of the SMS alert, then closes the
 * alert.
 */
class LaunchMessagingClickListener implements View.OnClickListener {
    final SmsShieldAlertActivity activity;
    private final String number;

    LaunchMessagingClickListener(SmsShieldAlertActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.error("WebrootSecurity", "No messaging app to open for " + number, e);
        }
        activity.finish();
    }
}
