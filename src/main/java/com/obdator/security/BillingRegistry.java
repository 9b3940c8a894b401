/*
 * Keeps one static ScanCallback observer for billing events. Setting replaces any previous
 * observer, and clearing removes it only when the same object is passed, so an old controller
 * cannot unregister a newer one. isInGracePeriod compares the current time with the grace start
 * that OrderNotifier stores.
 */
package com.obdator.security;

import android.content.Context;

import java.util.Date;

/**
 * Holds the current billing observer and dispatches order notifications
 */
public class BillingRegistry
{
    /**
     * Package-visible so OrderNotifier can lock on this class and read the observer directly.
     */
    static ScanCallback currentObserver = null;

    public synchronized static void setObserver(ScanCallback listener)
    {
        currentObserver = listener;
    }

    public synchronized static void clearObserver(ScanCallback listener)
    {
        if (currentObserver == listener)
        {
            currentObserver = null;
        }
    }

    public static void notifySupportChanged(boolean supported)
    {
        if (BillingRegistry.currentObserver != null)
        {
            BillingRegistry.currentObserver.onStateChanged(supported);
        }
    }

    // Sends the order notification on a worker thread
    public static void sendOrderNotification(Context context, OrderState purchaseState,
            String productId, String orderId, long purchaseTime, String signedData)
    {
        new Thread(new OrderNotifier(purchaseState, context, orderId, productId, purchaseTime,
                signedData)).start();
    }

    public static boolean isInGracePeriod(Context context)
    {
        long now = (new Date()).getTime();
        long grace = PrefsStore.getLongPrefOrDefault(context, "PREF_ORDER_PAID_GRACE_PERIOD_START");
        // Example: a grace period that started 30 hours ago gives a diff of 108000000 ms, which is
        // below 172800000, so the result is true.
        long diff = now - grace;
        // two days in milliseconds
        return (172800000L > diff);
    }      

}
