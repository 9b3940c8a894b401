package com.obdator.security.browser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obdator.security.browser.analytics.SecureLog;

/**
 * Every method locks on the class, so two callers never read and bump the shared id counter at
 * once.
 */
public class NotificationHelper {
    // Create an incrementally unique id
    private static int notificationCounter = 4;

    public static synchronized void cancelNotification(Context context, int id) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(id);
    }

    /**
     * Ids run 5, 6, 7 and so on. Once the counter passes Integer.MAX_VALUE it wraps negative and
     * id 3 is used next.
     */
    public static synchronized int showNotification(Context context, int icon, String title,
                                                    String message, Intent intent) {
        // assign the next id
        notificationCounter++;
        if (notificationCounter < 0) {
            notificationCounter = 3;
        }

        int id = notificationCounter;
        return showNotificationWithId(context, icon, title, message, false, intent, id);

    }

    public static synchronized int showNotificationWithId(Context context, int icon, String title,
                                                    String message, boolean alwaysRun, Intent intent, int id) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The caller's intent is changed in place. With none given, a tap opens the main activity.
        if (intent == null) {
            intent = new Intent(context, ActivitySecureWebMain.class);
        }

        // if activity is running we want to just bring it to the front with flags and
        // have it handle the intent (ie. handle the intent in onNewIntent)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Notification notification = new Notification(icon, title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // set the App's on click intent
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Request code 0 and no flags mean intents that differ only in extras share one
        // PendingIntent, which keeps the first extras.
        notification.setLatestEventInfo(context, title, message, contentIntent);

        // show the notification through a wrapper that logs and ignores failures
        NotificationHelper.notifySafely(mgr, id, notification);

        return id;
    }

    /**
     * Any exception from notify is logged and dropped, so the id is returned even when nothing was
     * shown.
     */
    private static void notifySafely(NotificationManager mgr, int id, Notification notification) {
        try {
            mgr.notify(id, notification);
        } catch (Exception e) {
            SecureLog.warn("Notification failed with an exception", e);
        }
    }
}
