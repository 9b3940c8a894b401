/*
 * Manages the app's status-bar notifications through static methods that share the cached ongoing
 * notification and its builder. updateNotification is the main entry point. When an account
 * exists, it shows a scan-progress notification while the scan engine runs; otherwise it picks an
 * expired-shutdown, threat-count or all-clear message. Ongoing, non-dismissable notifications use
 * the fixed id 1 and replace each other rather than stacking. One-off notifications cancel
 * themselves when clicked and take either a given id or the next value of a counter.
 * getNotification and getProtectionNotification build the ongoing notification lazily on first
 * request when the preference allows it.
 */
package com.obdator.security;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obdator.engine.NotificationBuilder;
import com.obdator.engine.ScanEngineApi;
import com.obdator.security.complete.R;

public class NotificationHelper {
    // Ongoing protection notification stuff
    private static NotificationBuilder protectionNotification = null;
    /**
     * Cached ongoing notification; it is null until showOngoingNotification builds one, and null
     * again after clearOngoingNotification.
     */
    private static Notification notification = null;

    private static final int SCAN_NOTIFICATION_ID = 1;
    /**
     * Counter for auto-assigned notification ids; it is pre-incremented, so the first assigned id
     * is 5, above the fixed ids 1 and 2 used in this class.
     */
    private static int notificationId = 4;

    static boolean isOngoingNotificationEnabled(Context context) {
        return PrefsStore.getBooleanPrefOrDefault(context, "PREF_ONGOING_NOTIFICATION");
    }

    static synchronized Notification getNotification(Context context) {
        // The result can still be null after this, for example when LicenseManager.hasAccount is
        // false and updateNotification returns early.
        if ((notification == null) && isOngoingNotificationEnabled(context)) {
            updateNotification(context);
        }
        return notification;
    }

    static synchronized NotificationBuilder getProtectionNotification(Context context) {
        // Called only for its side effect: building the notification also sets
        // protectionNotification.
        getNotification(context);
        return protectionNotification;
    }

    static synchronized int getScanNotificationId() {
        return SCAN_NOTIFICATION_ID;
    }

    static synchronized void clearOngoingNotification(Context context) {
        // Cancels only when a notification is cached; both fields are cleared either way.
        if (notification != null) {
            cancelNotification(context, SCAN_NOTIFICATION_ID);
        }

        notification = null;
        protectionNotification = null;
    }

    public static synchronized void cancelNotification(Context context, int notifId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notifId);
        }
    }

    public static synchronized int showNotification(Context context, int icon, String title, String text, Intent notificationIntent) {
        // An id of 0 tells postNotification to assign a fresh id, so each call posts a separate
        // notification and returns its id.
        return postNotification(context, icon, title, text, notificationIntent, 0);
    }

    static synchronized void showAlertNotification(Context context, int icon, String title, String text) {
        // A null activity makes the notification open MainActivity; nothing is posted unless the
        // ongoing preference is on.
        showOngoingNotification(context, icon, title, text, null);
    }

    private static synchronized void showOngoingNotification(Context context, int icon, String title, String text, Class notificationActivity) {
        if (isOngoingNotificationEnabled(context)) {
            if (notificationActivity == null) {
                notificationActivity = MainActivity.class;
            }
            Intent notificationIntent = new Intent(context, notificationActivity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The previous ongoing notification is cancelled first, so the new one replaces it
            // under the same id.
            clearOngoingNotification(context);

            // The builder is kept in a field so that getProtectionNotification can return it
            // alongside the platform notification posted below.
            protectionNotification = new NotificationBuilder(context, icon, title, text, title, notificationActivity)
                    .setNotificationId(SCAN_NOTIFICATION_ID)
                    .show(context);

            //Old Android Notification
            notification = new Notification(icon, title, System.currentTimeMillis());
            notification.setLatestEventInfo(context, title, text, PendingIntent.getActivity(context, 0, notificationIntent, 0));
            notification.flags |= Notification.FLAG_ONGOING_EVENT; //The notification cannot be dismissed(clicked away)

            postToManager(context, SCAN_NOTIFICATION_ID, notification);
        }
    }

    private static synchronized int postNotification(Context context, int icon, String title, String text, Intent notificationIntent, int id) {

        // A null intent falls back to opening MainActivity.
        if (notificationIntent == null) {
            notificationIntent = new Intent(context, MainActivity.class);
        }

        // The flag is added to the caller's Intent object itself.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Notification notification = new Notification(icon, title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL; //The notification is canceled after the user has clicked it.
        notification.setLatestEventInfo(context, title, text, PendingIntent.getActivity(context, 0, notificationIntent, 0));

        // Zero means auto-assign: with the counter at 4, the first call posts id 5 and the next
        // posts 6. A nonzero id is used as given, replacing any notification already posted under
        // it.
        if (id == 0) {
            id = ++notificationId;
        }
        postToManager(context, id, notification);

        return id;
    }

    private static void postToManager(Context context, int id, Notification notification) {
        // Failures are logged and swallowed, so callers never see them; a null manager also ends
        // here, through a NullPointerException from the notify call.
        try
        {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, notification);
        }
        catch (Exception e)
        {
            Logger.error("Notification failed with an exception", e);
        }
    }

    /**
     * With the ongoing preference off, the message goes out as a dismissable notification under
     * the fixed id 2, so repeated updates replace each other instead of piling up.
     */
    private static void showNotificationFor(Context context, int icon, String title, String text, Class notificationActivity) {
        if (isOngoingNotificationEnabled(context)) {
            showOngoingNotification(context, icon, title, text, notificationActivity);
        } else {
            postNotification(context, icon, title, text, new Intent(context, notificationActivity), 2);
        }
    }

    /**
     * Clearing the cache first forces updateNotification to post afresh, even during a scan when a
     * cached notification would otherwise be left as is.
     */
    static void refreshNotifications(Context context) {
        clearOngoingNotification(context);
        updateNotification(context);
    }

    static synchronized void updateNotification(Context context)
    {
        // Without an account, nothing is shown or cleared.
        if (!LicenseManager.hasAccount(context))
        {
            return;
        }

        boolean ongoingNotificationEnabled = isOngoingNotificationEnabled(context);

        if (ScanEngineApi.isRunning()) {
            // Display scan progress in the ongoing notification status bar.
            if ((notification == null) && ongoingNotificationEnabled) {
                showAlertNotification(context,
                        R.drawable.icon_processing,
                        context.getString(R.string.scanner_scan_notification_title),
                        context.getString(R.string.scanner_scan_notification_body));
            }
        } else {
            if (!ongoingNotificationEnabled) {
                // Ongoing notification is not enabled. Clear any ongoing notification.
                clearOngoingNotification(context);
            }

            // Only non-PUA threats decide whether the critical state is shown, but the displayed
            // count includes PUA threats. For example, 0 non-PUA and 3 PUA fall through to the
            // all-clear branch, while 1 non-PUA and 3 PUA show a count of 4.
            int nonPUACount = ColorTheme.countNonPuaThreats(context);
            int puaCount = ColorTheme.countPuaThreats(context);

            // An expired shutdown takes priority over any threat count.
            if (LicenseManager.isExpiredShutdown(context))
            {
                showAlertNotification(context,
                        R.drawable.icon_bad,
                        context.getString(R.string.status_text_critical),
                        context.getString(R.string.main_status_protection_disabled));
            }
            else if (nonPUACount > 0) {
                // There are threat detections. Update number of threats detected in the status bar.
                showNotificationFor(context,
                        R.drawable.icon_bad,
                        context.getString(R.string.status_text_critical),
                        String.format(context.getString(R.string.status_text_critical_threats), nonPUACount + puaCount),
                        MainActivity.class);
            } else {
                // showAlertNotification posts only when the ongoing preference is on, so with it
                // off no all-clear notification appears.
                showAlertNotification(context,
                        R.drawable.statusgreen_sm,
                        context.getString(R.string.app_icon_title),
                        context.getString(R.string.single_app_notify_msg));
            }

            // Runs after every update made while no scan is running, whichever branch was taken.
            AlertManager.scheduleUpdate(context);
        }
    }
}
