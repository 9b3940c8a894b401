/*
 * Starts a file download through the system DownloadManager. downloadFile builds a request that
 * carries the MIME type, the site's cookies and a guessed file name in the public Downloads
 * folder. configureRequest then adds notification and media-scan settings. Finally downloadFile
 * registers a DownloadCompleteReceiver, enqueues the request and shows a "started" toast.
 */
package com.obdator.security.browser;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.obdator.security.browser.analytics.SecureLog;

public class DownloadHelper {

    public static void downloadFile(Context context, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a DownloadManager service nothing happens: no request, no receiver and no toast.
        if (downloadManager != null) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The download may run over mobile data or Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setMimeType(mimetype);

            // The browser's cookies for this URL are forwarded, so downloads that depend on the
            // page's session get the same cookies; an empty or null cookie string adds no header.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null && cookies.length() > 0) {
                request.addRequestHeader("Cookie", cookies);
            }

            // If the public directory can't be used, the IllegalStateException is logged and the
            // request keeps the DownloadManager default location and name.
            try {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } catch(IllegalStateException e) {
                SecureLog.error("Failed to set target download location in external public directory.  " +
                        "The file will download to the default location with a system chosen name");
            }
            // The title is the file name guessed from the URL, Content-Disposition and MIME type.
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));

            configureRequest(request);

            // A new receiver is registered for each download; its filter is the general
            // download-complete action and is not tied to this request's ID.
            context.registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadManager.enqueue(request);
            Toast.makeText(context, BrowserStrings.download_started, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("InlinedApi")
    private static void configureRequest(DownloadManager.Request request) {
        // Notification visibility and media scanning are applied only on Honeycomb or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
        }
    }

}
