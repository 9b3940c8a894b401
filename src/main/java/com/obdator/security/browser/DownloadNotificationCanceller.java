/*
 * Posted by downloadFile when the URL cannot be parsed. It removes the notification whose id the
 * owner holds and shows no other.
 */
package com.obdator.security.browser;

/**
* Cancels the notification.
*
*/
class DownloadNotificationCanceller implements Runnable {
    final DownloadListenerImpl owner;

    DownloadNotificationCanceller(DownloadListenerImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        NotificationHelper.cancelNotification(owner.context, owner.notificationId);
    }
}
