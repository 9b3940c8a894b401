/*
 * Runs a queued download by handing each field of the request to its owner's downloadFile, on
 * whatever thread runs this Runnable.
 */
package com.obdator.security.browser;

/**
* Download file
*
*/
class DownloadRequestRunner implements Runnable {
    final DownloadRequest task;

    DownloadRequestRunner(DownloadRequest task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.downloadFile(task.url, task.userAgent, task.fileName, task.mimeType, task.contentLength);
    }
}
