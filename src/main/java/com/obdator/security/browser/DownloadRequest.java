package com.obdator.security.browser;

/**
* A Java download posted by DownloadListenerImpl. When the handler runs it, the download itself
* is started on a worker thread (DownloadRequestRunner), since it does network I/O.
*
*/
class DownloadRequest implements Runnable {
    final DownloadListenerImpl owner;
    final String url;
    final String userAgent;
    final String fileName;
    final String mimeType;
    final long contentLength;

    DownloadRequest(DownloadListenerImpl owner, String url, String userAgent, String fileName, String mimeType, long contentLength) {
        this.owner = owner;
        this.url = url;
        this.userAgent = userAgent;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
    }

    @Override
    public void run() {
        new Thread(new DownloadRequestRunner(this)).start();
    }
}
