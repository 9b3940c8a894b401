/*
 * A queued transfer that uploads a local file through SyncCache.uploadFile, mapping success to 0
 * and everything else to -1. When no destination URI is set, one is picked from the file's MIME
 * type. Images and videos go to the media folder and all other files to the container path.
 */
package com.obdator.security.sync;

import android.content.Context;

import com.obdator.security.Logger;

import org.json.JSONObject;

public class SyncUploadItem extends SyncTransferItem {

    public SyncUploadItem(Context context, TransferQueue queue, String uri, String targetFilePath, String fileName) {
        super(context, queue, uri, targetFilePath, fileName);
    }

    public SyncUploadItem(Context context, TransferQueue queue, JSONObject jsonObj) {
        super(context, queue, jsonObj);
    }

    @Override
    protected int performTransfer(TransferListener listener) {
        String fileName = getFileName();
        Logger.verbose("Uploading " + fileName + "...");

        // The resolved folder is stored in the uri field, so later retries and the item's JSON
        // form keep the same destination.
        if (uri.length() < 1) {
            String mimeType = FileUtils.getMimeType(fileName);
            if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                uri = SyncDeviceManager.getInstance(context).getMediaFolderPath(true);
            } else {
                uri = SyncDeviceManager.getInstance(context).getContainerPath(true);
            }
        }
        // A canceled item or an unresolved folder skips the upload and falls through to the -1
        // result.
        if (!isCanceled()) {
            if (uri.length() > 0) {
                if (SyncCache.uploadFile(context, fileName, uri, getTargetFilePath(), listener)) {
                    return 0; // success
                }
            } else {
                Logger.verbose("Failed to upload file " + fileName + " [remote folder does not exist]");
            }
        }
        return -1; // upload failed
    }
}
