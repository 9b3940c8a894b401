/*
 * Runs on the handler after downloadFile has written the file. It replaces the in-progress
 * notification with one that shows the saved file's absolute path and opens the main activity when
 * tapped.
 */
package com.obdator.security.browser;

import android.content.Intent;

import java.io.File;

/**
* Show a notification that a download has completed
*
*/
class DownloadCompleteNotifier implements Runnable {
    final DownloadListenerImpl owner;
    final File file;

    DownloadCompleteNotifier(DownloadListenerImpl owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        // Skipped when the download was cancelled, because downloadFile has then already deleted
        // the partial file.
        if (!owner.cancelled) {
            // Cancel the notification box
            NotificationHelper.cancelNotification(owner.context, owner.notificationId);

            // Show new notification
            NotificationHelper.showNotification(
                owner.context,
                DrawableIds.icon_info,
                owner.context.getString(BrowserStrings.browser_download_title_complete),
                file.getAbsolutePath(),
                new Intent(owner.context, ActivitySecureWebMain.class)
            );
        }
    }
}
