/*
 * Resolves a file path from a media-picker or capture result on its own thread, then queues that
 * file for upload under its file name. The request code chooses which activity method resolves the
 * path.
 */
package com.obdator.security.sync;

import android.content.Intent;

import com.obdator.security.Logger;

import java.io.File;

class MediaUploadThread extends Thread {
    final SyncActivity activity;
    final int requestCode;
    final Intent intent;

    MediaUploadThread(SyncActivity activity, int requestCode, Intent intent) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.intent = intent;
    }

    @Override
    public void run() {
        String filepath = "";

        try {
            if(requestCode == 12654) {
                filepath = activity.queryMediaPath(intent);
            }
            else if(requestCode == 12655) {
                filepath = activity.resolveCapturePath(intent);
            }

            // With any other request code the path stays empty and is still passed on. Any
            // exception from lookup or queueing is only logged.
            TransferQueueFacade.enqueueUpload(
                    activity.getApplicationContext(),
                    filepath,
                    new File(filepath).getName());
        }
        catch(Exception eX) {
            String errorMessage = "Failed to upload media file " + filepath;
            Logger.error("WebrootSecurity", errorMessage);
        }
    }
}
