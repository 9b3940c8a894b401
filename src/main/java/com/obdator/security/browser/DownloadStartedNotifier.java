/*
 * Shows the in-progress download notification and stores its id in the owner's notificationId. The
 * complete, failed and canceller Runnables later read that id to remove the notification.
 */
package com.obdator.security.browser;

import android.content.Intent;

/**
* Show a notification that a download has started
*
*/
class DownloadStartedNotifier implements Runnable {
    final DownloadListenerImpl owner;
    final String fileName;

    DownloadStartedNotifier(DownloadListenerImpl owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // downloadFile posts this at the front of the handler queue, so it runs before the
        // notifiers posted after it.
        owner.notificationId = NotificationHelper.showNotification(
            owner.context,
            DrawableIds.icon_processing,
            owner.context.getString(BrowserStrings.browser_download_title),
            String.format(owner.context.getString(BrowserStrings.browser_download_body), fileName),
            new Intent(owner.context, ActivitySecureWebMain.class)
        );
    }
}
