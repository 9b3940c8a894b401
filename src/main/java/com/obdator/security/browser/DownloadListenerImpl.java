package com.obdator.security.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.obdator.security.browser.analytics.SecureLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* This class processes incoming files that our browser isn't set up to process.
* A temporary notification will be displayed while the file is being pulled in,
* and another notification will be displayed when the file download finishes.
*/
public class DownloadListenerImpl implements DownloadListener {
    // These are used for parsing the Content-Disposition response header
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("(attachment|inline);\\s*filename\\s*=\\s*(\"?)([^\"]*)\\2\\s*$", Pattern.CASE_INSENSITIVE);

    Context context;
    private Handler handler;
    int notificationId;
    boolean cancelled = false;

    public DownloadListenerImpl(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
    * Attempts to start an activity that can handle the mimeType. If an
    * activity isn't found, this class will download the file as usual.
    */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Case-insensitive prefix test: a missing disposition, or one not starting with
        // "attachment", first tries to open the URL in a viewing activity.
        if (contentDisposition == null || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
            Intent view = new Intent(Intent.ACTION_VIEW);

            // Open the contents in another activity
            Uri downloadUri = Uri.parse(url);
            view.setDataAndType(downloadUri, mimeType);

            PackageManager pm = context.getPackageManager();
            ResolveInfo info = pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                // Assumes the context is an Activity; any other Context throws ClassCastException
                // here.
                ComponentName myName = ((Activity) context).getComponentName();
                // Skips the hand-off when the resolved activity is this same activity, so the URL
                // is not sent back to itself; it falls through to a download instead.
                if (!myName.getPackageName().equals(info.activityInfo.packageName) || !myName.getClassName().equals(info.activityInfo.name)) {
                    try {
                        context.startActivity(view);
                        return;
                    } catch (ActivityNotFoundException ex) {
                        // No activity started: logged, then the download paths below run.
                        SecureLog.debug("DownloadManager", "activity not found for " + mimeType + " over " + Uri.parse(url).getScheme(), ex);
                    }
                }
            }
        }

        // Before API 14, and for https downloads from API 14 on, the Java fallback is used
        boolean forceDownloadTmpFile = true;
        // Below API 14 this stays true; from 14 on it is true only for the "https" scheme.
        if (Build.VERSION.SDK_INT >= 14) {
            forceDownloadTmpFile = Uri.parse(url).getScheme().equals("https");
        }

        final String fileName = resolveFileName(url, contentDisposition, mimeType);

        // Use the Java download method as our fallback
        if (forceDownloadTmpFile) {
            // Java download: posted as a DownloadRequest to the handler. Otherwise DownloadHelper
            // is used.
            handler.post(new DownloadRequest(this, url, userAgent, fileName, mimeType, contentLength));
        } else {
            DownloadHelper.downloadFile(context, url, userAgent, fileName, mimeType, contentLength);
        }
    }

    /**
    * Use Java networking capabilities to download the file.
    * We will show our own notification during the download.
    */
    final void downloadFile(String url, String userAgent, final String fileName, String mimeType, long contentLength) {

        if (url.startsWith("file://")) {
            return;
        }

        cancelled = false;

        File downloadFolder = null;
        File pathToSDcard = Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        // is the external storage available?
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("No 2nd SD card ...");
        } else {
            // make sure the storage is writable before using its Download folder
            File file = new File(pathToSDcard.getPath() + "/secureWeb_tmp.log");
            try {
                if (file.exists() || file.createNewFile()) {
                    downloadFolder = new File(pathToSDcard.getAbsolutePath() + "/Download");
                    file.delete();
                }
            } catch (Exception e) {
                // storage is not writable
            }
        }

        // no writable storage to download to
        if (downloadFolder == null) {
            this.handler.post(new DownloadFailedNotifier(this, fileName));
            return;
        }

        // if download folder does not exist, create it
        if (!downloadFolder.exists()) downloadFolder.mkdir();

        // Create a temporary notification before trying a potentially lengthy download operation
        this.handler.postAtFrontOfQueue(new DownloadStartedNotifier(this, fileName));

        // Use java APIs to download the file.
        URL parsedUrl = null;
        try {
            // '[' and ']' are percent-encoded before parsing.
            parsedUrl = new URL(escapeBrackets(url));
        } catch (Exception ex) {
            String warning = "Could not parse url for download: " + url;
            SecureLog.error("DownloadManager", warning, ex);

            // Bail on the download
            this.handler.post(new DownloadNotificationCanceller(this));
            return;
        }

        // Send along the cookie, which may be needed to authenticate download
        String cookie = CookieManager.getInstance().getCookie(url);

        // Pick the file name, avoiding files that already exist
        String fileName2 = "index.html";
        // Only the last path component is kept, so a name like "../x" stays inside the download
        // folder. Empty, "." and ".." fall back to index.html.
        String baseName = fileName == null ? null : new File(fileName).getName();
        if (baseName != null && !baseName.equals("") && !baseName.equals(".") && !baseName.equals("..")) fileName2 = baseName;
        // Any ".bin" name is saved as index.txt.
        if (fileName2.endsWith(".bin")) fileName2 = "index.txt";

        File fileToDownload = new File(downloadFolder.getAbsolutePath() + "/" + fileName2);
        Integer count = 1;
        // Avoids overwriting: if "report.pdf" exists, try "report-1.pdf", then "report-2.pdf". A
        // name with no dot gets the suffix at the end, e.g. "index-1".
        while (fileToDownload.exists()) {

            int dot = fileName2.lastIndexOf('.');
            if (dot < 0) dot = fileName2.length();
            String fileNameWithoutExt = fileName2.substring(0, dot);
            String fileExt = fileName2.substring(dot);

            fileToDownload = new File(downloadFolder.getAbsolutePath() + "/" + fileNameWithoutExt + "-" + count + fileExt);

            count++;
        }
        HttpURLConnection conn = null;

        try {

            // start the download
            conn = (HttpURLConnection) parsedUrl.openConnection();
            if (cookie != null && !cookie.trim().equals("")) {
                conn.setRequestProperty("Cookie", cookie);
            }
            conn.connect();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(fileToDownload);

            // write the file to storage, stopping early if cancelled
            try {
                byte data[] = new byte[1024];
                int count2;
                // cancelled is checked before each 1024-byte read, so a cancel stops at the next
                // block.
                while (!cancelled && (count2 = is.read(data)) != -1) {
                    fos.write(data, 0, count2);
                }
            } finally {
                fos.close();
            }
            // delete if cancelled
            if (cancelled) fileToDownload.delete();
        } catch (Exception e) {
            e.printStackTrace();

            // handle errors
            this.handler.post(new DownloadFailedNotifier(this, fileName));
            // A failed download leaves no partial file, and the complete notifier is never posted.
            fileToDownload.delete();
            return;
        } finally {
            // Runs on success, failure and cancel alike.
            if (conn != null) conn.disconnect();
        }

        // notify of completed download
        this.handler.post(new DownloadCompleteNotifier(this, fileToDownload));
    }

    /**
    * Parses the filename from the Content-Disposition response header, if one exists.
    *
    * @param contentDisposition The Content-Disposition response header
    * @return The parsed filename, or null if no filename is found or the contentDisposition string is null
    */
    private static String parseContentDispositionFileName(String contentDisposition) {
        String filename = null;
        if (contentDisposition != null){
            try {
                // Group 2 captures an optional opening quote and \2 requires the same closing one;
                // group 3 is the name. 'attachment; filename="a b.txt"' gives "a b.txt".
                Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
                if (m.find()) {
                    filename = m.group(3);
                }
            } catch (IllegalStateException ex) {
                // This function is defined as returning null when it can't parse the header
            }
        }
        return filename;
    }

    /**
    * @return The file name to use for the downloaded resource. If the file name cannot be parsed from the Content-Disposition header, we guess
    * one from the url.
    * @param contentDisposition The Content-Disposition response header
    * @param url The url that specifies the resource downloaded
    * @param mimeType The mime type of the downloaded resource
    */
    private static String resolveFileName(String url, String contentDisposition, String mimeType) {
        String filenameFromDisposition = parseContentDispositionFileName(contentDisposition);
        // With no parsable disposition filename, the name is guessed from URL, disposition and
        // MIME type.
        return filenameFromDisposition == null ? URLUtil.guessFileName(url, contentDisposition, mimeType) : filenameFromDisposition;
    }

    private static String escapeBrackets(String url) {
        // Scan for '[' and ']' characters.
        boolean foundc = false;
        for (char c : url.toCharArray()) {
            if (c == '[' || c == ']') {
                foundc = true;
                break;
            }
        }
        if (foundc) {
            StringBuilder newUrl = new StringBuilder("");
            for (char x : url.toCharArray()) {
                if (x == '[' || x == ']') {
                    newUrl.append('%');
                    // Integer.toHexString gives lowercase: '[' becomes "%5b" and ']' becomes
                    // "%5d".
                    newUrl.append(Integer.toHexString(x));
                } else {
                    newUrl.append(x);
                }
            }
            url = newUrl.toString();
        }
        // A URL with no brackets is returned unchanged.
        return url;
    }

}
