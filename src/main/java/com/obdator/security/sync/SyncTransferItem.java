package com.obdator.security.sync;

import android.content.Context;

import com.obdator.security.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One queued upload or download whose state survives through toJson and fromJSON. The flags are
 * guarded by the item's monitor.
 */
abstract class SyncTransferItem {
    protected String uri = "";
    private String targetFilePath = "";
    private String fileName = ""; // target filename
    private boolean processed = false; // has item been processed
    private boolean inProgress = false; // is item currently transferring
    private boolean error = false; // flag to indicate that an error was detected
    private boolean canceled = false; // flag to indicate that item is canceled
    TransferQueue queue = null;
    protected Context context = null;
    private int retryCount = 0;

    public SyncTransferItem(Context context, TransferQueue queue, String uri, String targetFilePath, String fileName) {
        this.uri = uri;
        this.targetFilePath = targetFilePath;
        this.fileName = fileName;
        this.queue = queue;
        this.context = context;
    }

    /**
     * inProgress is not stored, so a restored item starts out not in progress.
     */
    protected SyncTransferItem(Context context, TransferQueue queue, JSONObject jsonObj) {
        this.context = context;
        this.queue = queue;
        fromJSON(jsonObj);
    }

    /**
     * Perform the transfer of the file
     * @param listener
     * @return 0 on success, -1 on failure
     */
    protected abstract int performTransfer(TransferListener listener);
    
    private void fromJSON(JSONObject jsonObj) {
        try {
            if (jsonObj != null) {
                // Keys are read in this order. A missing key stops reading there, logs, and leaves
                // the remaining fields at their defaults.
                this.targetFilePath = jsonObj.getString("targetFilePath");
                this.fileName = jsonObj.getString("fileName");
                this.error = jsonObj.getBoolean("error");
                this.retryCount = jsonObj.getInt("retryCount");
                this.processed = jsonObj.getBoolean("processed");
                this.canceled = jsonObj.getBoolean("canceled");
                this.uri = jsonObj.getString("uri");
            }
        } catch (JSONException e) {
            Logger.error("fromJSON - JSONException: ", e);
        }
    }

    /**
     * Returns null if any put fails. inProgress is deliberately left out.
     */
    public JSONObject toJson() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("targetFilePath", this.targetFilePath);
            jsonObj.put("fileName", this.fileName);
            jsonObj.put("error", this.error);
            jsonObj.put("processed", this.processed);
            jsonObj.put("retryCount", this.retryCount);
            jsonObj.put("canceled", this.canceled);
            jsonObj.put("uri", this.uri);
        } catch (JSONException e) {
            Logger.error("toJSON - JSONException: ", e);
            jsonObj = null;
        }

        return jsonObj;
    }

    public String getUri() {
        return uri;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public synchronized void setInProgress(boolean value) {
        inProgress = value;
    }

    public synchronized boolean isInProgress() {
        return inProgress;
    }

    public synchronized void setProcessed(boolean value) {
        processed = value;
        if (processed) {
            // if item has been processed, it is no longer "in progress"
            inProgress = false;
        }
    }

    public synchronized boolean isProcessed() {
        return processed;
    }

    public synchronized void setCanceled(boolean value) {
        // a processed item cannot be canceled
        canceled = !isProcessed() && value;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized void setError(boolean value) {
        error = value;
    }

    public synchronized boolean isError() {
        return error;
    }

    public boolean isReadyToTransfer() {
        // item is ready to transfer if it is not in progress and either not processed
        // or processed with an error status
        return (!isProcessed() || isError()) && !isInProgress();
    }

    public boolean isTransferring() {
        return isInProgress();
    }

    public boolean isFailedOrCanceled() {
        return isError() || isCanceled();
    }

    public boolean isPending() {
        // item is pending unless it is canceled or processed
        return !isCanceled() && !isProcessed();
    }

    /**
     * Returns the item to a fresh pending state, including a zero retry count.
     */
    public void reset() {
        processed = false;
        error = false;
        inProgress = false;
        canceled = false;
        setRetryCount(0);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
