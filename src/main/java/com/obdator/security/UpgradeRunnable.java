/*
 * Runnable that sends a device check-in through PasswordManager using the held context. A
 * PortalRequestException from the check-in is swallowed, so the task ends quietly when it fails.
 */
package com.obdator.security;

import android.content.Context;

class UpgradeRunnable implements Runnable {
    final WebrootSecurityUpgradedReceiver receiver;
    final Context context;

    UpgradeRunnable(WebrootSecurityUpgradedReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            PasswordManager.sendDeviceCheckin(context);
        } catch (PortalRequestException e) {
            // Ignored.
        }
    }
}
