package com.obdator.security.sync;

import android.os.Handler;
import android.os.Message;

import com.obdator.security.Logger;

/**
 * Drains the transfer queue on the queue thread. Each item gets up to three attempts, and the
 * queue pauses behind the retry alarm while offline.
 */
class TransferQueueHandler extends Handler {
    final SyncFileTransferQueue queueThread;
    
    TransferQueueHandler(SyncFileTransferQueue queueThread) {
        // Binds to the calling thread's looper, so construction must happen on the queue thread
        // after Looper.prepare.
        super();
        this.queueThread = queueThread;
    }
    
    @Override
    public void handleMessage(Message msg) {
        int errorCount = 0;
        SyncTransferItem prevItem = null;
        try {
            SyncTransferItem item = queueThread.transferQueue.findPendingItem();
            while (item != null) {
                Logger.debug("Processing: items left in SyncTransferQueue: " + queueThread.transferQueue.getSavedCount());
                // Going offline leaves the current item unchanged and arms the retry alarm.
                // setActive only acts on a change of state.
                if (!queueThread.isNetworkOnline()) {
                    Logger.debug("SyncFileTransfer Offline - set alarm");
                    queueThread.alarmScheduler.setActive(false); // set alarm to retry later
                    return;
                } else {
                    queueThread.alarmScheduler.setActive(true); // cancel any retry alarm
                }
                if (item.isInProgress() || item.isCanceled()) {
                    // the same item is checked again on the next pass
                    return;
                }
                prevItem = item;
                item.setInProgress(true);
                queueThread.startWorker();
                Logger.verbose("SyncTransferQueue starting item transfer...");
                queueThread.currentItem = item;
                // Any result other than -1 counts as success.
                int retries = item.performTransfer(queueThread.worker);
                queueThread.currentItem = null;
                boolean retryItem = false;
                if (retries != -1) {
                    // success
                    Logger.debug("SyncTransferQueue item transfer - Success");
                    item.setProcessed(true); // flag the item as processed
                    // reset the alarm time so that the next alarm will be a minimal amount of time in the future
                    queueThread.alarmScheduler.resetRetryDelay();
                    // report items transferred to the Android UI thread
                    queueThread.transferQueue.notifyCallback();
                    // notify thread that persist to disk is needed
                    queueThread.transferQueue.scheduleSave();
                    Logger.verbose("SyncTransferQueue item transfer - Sent signal to persist...");
                } else if (retries == -1) {
                    Logger.error("SyncTransferQueue item transfer - Failure");
                    // wait before checking the connection again
                    if (!item.isCanceled()) {
                        // This blocks the queue thread for 30 seconds, so no other messages are
                        // handled during that time.
                        try {
                            Logger.verbose("SyncTransferQueue sleep...");
                            Thread.sleep(30000L);
                        } catch (InterruptedException e) {
                            // do nothing...
                        }
                        Logger.verbose("SyncTransferQueue awake...");
                    }
                    if (item.isCanceled()) {
                        // An item canceled after a failure is recorded as processed without error,
                        // which removes it from the pending set.
                        item.setProcessed(true);
                        item.setError(false);
                        queueThread.transferQueue.notifyCallback();
                        queueThread.transferQueue.scheduleSave();
                    } else if (!queueThread.isNetworkOnline()) {
                        Logger.verbose("Suspend Sync File Transfer Queue.  Connectivity problems...");
                        queueThread.alarmScheduler.setActive(false); // set alarm to retry later (method has no effect if alarm is already set)
                        item.setProcessed(false);
                        item.setError(false);
                        item.setInProgress(false);
                        return;
                    } else {
                        // after 3 attempts (2 retries), mark the item as failed and skip it
                        if (item.getRetryCount() < 2) {
                            item.setProcessed(false);
                            item.setError(false);
                            item.setInProgress(false);
                            item.setRetryCount(item.getRetryCount() + 1);
                            retryItem = true; // will force item to be used again for transfer
                            queueThread.transferQueue.notifyCallback();
                        } else {
                            // With error set, isPending becomes false while isReadyToTransfer
                            // stays true.
                            item.setProcessed(true);
                            item.setError(true);
                            errorCount++;
                        }
                    }
                }
                // close out previous item
                if (prevItem != null) {
                    Logger.verbose("SyncTransferQueue item transfer - Reporting to UI...");
                    queueThread.transferQueue.notifyCallback();
                    prevItem.setInProgress(false);
                }
                // retrieve next
                if (!retryItem) {
                    Logger.verbose("SyncTransferQueue item transfer - Retrieving next item...");
                    item = queueThread.transferQueue.findPendingItem();
                }
                if (item == null) {
                    // Reported only when the queue is drained, not on the offline returns.
                    queueThread.reportResult(errorCount);
                }
            }
        } finally {
            // Runs on every exit, including the offline returns and exceptions.
            queueThread.stopWorker();
        }
    }
}
