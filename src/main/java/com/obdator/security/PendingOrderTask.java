package com.obdator.security;

import android.content.Context;

import com.obdator.engine.common.LmExceptions.WRLicenseManagerException;

/**
 * Sends again the order notification that OrderNotifier stored as pending after it failed. Its
 * success clears PREF_ORDER_NOTIFICATION_PENDING, so the license checks that wait for it run
 * again. ScanService runs it on every command poll.
 */
class PendingOrderTask implements Runnable {
    final Context context;

    PendingOrderTask(ScanService service, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (!PrefsStore.getBooleanPrefOrDefault(context, "PREF_ORDER_NOTIFICATION_PENDING")) {
            return;
        }
        try {
            LicenseManager.sendOrderNotification(context,
                    PrefsStore.getStringPref(context, "PREF_ORDER_NOTIFICATION_ORDER_NUMBER", ""),
                    PrefsStore.getIntPref(context, "PREF_ORDER_NOTIFICATION_TYPE", 3),
                    PrefsStore.getStringPref(context, "PREF_ORDER_NOTIFICATION_ITEM_ID", ""),
                    PrefsStore.getLongPref(context, "PREF_ORDER_NOTIFICATION_TIME", 0));
        } catch (WRLicenseManagerException e) {
            Logger.warn("WebrootSecurity", "Pending order notification failed: " + e.getMessage());
        }
    }
}
