/*
 * Reports an order state change to the license server on the worker thread started by
 * BillingRegistry.sendOrderNotification, then updates local license state and tells the registered
 * observer. A PURCHASED order starts the grace period and flushes the license; every other state
 * clears the grace period and reloads the license. If the server call fails or throws, the
 * notification is saved in default shared preferences with a pending flag for a later retry, and
 * the same license updates still run. The observer is read under the BillingRegistry class lock,
 * the lock its synchronized setters use.
 */
package com.obdator.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/*
 * This is a worker task that must perform a server dispatch, off of the UI thread, and leaves a note for broadcasting the result.
 */
final class OrderNotifier implements Runnable
{

    final OrderState state;
    final Context context;
    final String orderNumber;
    final String itemId;
    final long purchaseTime;
    /**
     * Holds the signedData passed to BillingRegistry.sendOrderNotification, which is forwarded to
     * postResult.
     */
    final String developerPayload;

    OrderNotifier(OrderState newState, Context con, String orderNum, String id, long time,
            String payload)
    {
        state = newState;
        context = con;
        orderNumber = orderNum;
        itemId = id;
        purchaseTime = time;
        developerPayload = payload;
    }

    @Override
    public void run()
    {
        // Ends as true only when the server reports success; every failure path sets it to false.
        boolean result = false;

        // notification type: 1 for a purchase, 3 otherwise
        int type = 3;
        // Example: CANCELED, REFUNDED and ACTIVATION_FAILED all send type 3.
        if (state == OrderState.PURCHASED)
            type = 1;

        try
        {
            Logger.debug("WebrootSecurity", "Sending Order Notification");
            result = LicenseManager.sendOrderNotification(context, orderNumber, type, itemId,
                    purchaseTime);

            if (result)
            {
               if (state == OrderState.PURCHASED)
               {
                   // start grace period
                   PrefsStore.setLongPref(context, "PREF_ORDER_PAID_GRACE_PERIOD_START", (new Date()).getTime());
                   
                   LicenseManager.flushLicense(context);
               }
               else
               {
                   // clear grace period
                   PrefsStore.removePref(context, "PREF_ORDER_PAID_GRACE_PERIOD_START");
                   
                   LicenseManager.reloadLicense(context);
               }
            }
            else
            {
                Logger.error("WebrootSecurity", "Server error performing order notification.");
                result = false;
            }
        }
        catch (Exception e)
        {
            Logger.error("WebrootSecurity", "Exception performing order notification", e);
            result = false;
        }

        // Remember pending notification to retry
        if (!result)
        {
            // All five keys go into one commit, so a retry finds a complete record together with
            // PREF_ORDER_NOTIFICATION_PENDING.
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(
                    context).edit();
            prefsEditor.putString("PREF_ORDER_NOTIFICATION_ORDER_NUMBER", orderNumber);
            prefsEditor.putString("PREF_ORDER_NOTIFICATION_ITEM_ID", itemId);
            prefsEditor.putInt("PREF_ORDER_NOTIFICATION_TYPE", type);
            prefsEditor.putLong("PREF_ORDER_NOTIFICATION_TIME", purchaseTime);
            prefsEditor.putBoolean("PREF_ORDER_NOTIFICATION_PENDING", true);
            prefsEditor.commit();
            
            // License state is updated even when the server call failed, so a paid order still
            // gets its grace period while the retry is pending.
            if (state == OrderState.PURCHASED)
            {
                // start grace period
                PrefsStore.setLongPref(context, "PREF_ORDER_PAID_GRACE_PERIOD_START", (new Date()).getTime());
                
                LicenseManager.flushLicense(context);
            }
            else
            {
                // clear grace period
                PrefsStore.removePref(context, "PREF_ORDER_PAID_GRACE_PERIOD_START");
                
                LicenseManager.reloadLicense(context);
            }
        }

        // notify the current observer of the result
        synchronized (BillingRegistry.class)
        {
            // The observer may have been cleared in the meantime; in that case the result is
            // dropped.
            if (BillingRegistry.currentObserver != null)
            {
                BillingRegistry.currentObserver.postResult(state, itemId,
                        1, purchaseTime, developerPayload, result);
            }
        }
    }
}
