package com.obdator.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the security hub's status when a scan changes state (SCAN_STATE_CHANGED).
 */
class ScanStateReceiver extends BroadcastReceiver {
    final NewSecurityActivity activity;

    ScanStateReceiver(NewSecurityActivity activity) { this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateStatus();
    }
}
