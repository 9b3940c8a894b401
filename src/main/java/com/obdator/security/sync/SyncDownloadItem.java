/*
 * A queued transfer that downloads its URI to a local file by handing the work to
 * SyncCache.downloadFile, mapping success to 0 and any failure or exception to -1.
 */
package com.obdator.security.sync;

import android.content.Context;

import com.obdator.security.Logger;

import org.json.JSONObject;

public class SyncDownloadItem extends SyncTransferItem {

    public SyncDownloadItem(Context context, TransferQueue queue, String uri, String targetFilePath, String fileName) {
        super(context, queue, uri, targetFilePath, fileName);
    }

    public SyncDownloadItem(Context context, TransferQueue queue, JSONObject jsonObj) {
        super(context, queue, jsonObj);
    }

    @Override
    protected int performTransfer(TransferListener listener) {
        try {
            Logger.verbose("Downloading " + getFileName() + "...");
            // The target path is concatenated directly with the file name, so it must already end
            // with a separator.
            String localPath = getTargetFilePath() + getFileName();
            if (SyncCache.downloadFile(context, getUri(), localPath, null, listener)) {
                return 0; // success
            }
        } catch (Exception e) {
            // do nothing
        }
        return -1;
    }
}
