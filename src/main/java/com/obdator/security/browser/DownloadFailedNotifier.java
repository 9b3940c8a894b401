/*
 * Posted by downloadFile when no writable storage is found or when the connection or file write
 * throws. It removes the notification whose id the owner holds and shows a failure notice naming
 * the file.
 */
package com.obdator.security.browser;

import android.content.Intent;

/**
* Show a notification that a download failed.
*
*/
class DownloadFailedNotifier implements Runnable {
    final DownloadListenerImpl owner;
    final String fileName;

    DownloadFailedNotifier(DownloadListenerImpl owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    /**
     * The body string is a format pattern with the file name put in, and tapping the notice opens
     * the main activity.
     */
    @Override
    public void run() {
        // Cancel the notification box
        NotificationHelper.cancelNotification(owner.context, owner.notificationId);

        // Show new notification
        NotificationHelper.showNotification(
            owner.context,
            DrawableIds.icon_info,
            owner.context.getString(BrowserStrings.browser_download_title_failed),
            String.format(owner.context.getString(BrowserStrings.browser_download_body_failed), fileName),
            new Intent(owner.context, ActivitySecureWebMain.class)
        );
    }
}
