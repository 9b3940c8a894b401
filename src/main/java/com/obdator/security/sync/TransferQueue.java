package com.obdator.security.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obdator.security.Logger;

/**
 * Non-urgent items wait in batch and join queue only when a save runs. Pending items persist as
 * JSON in the private file "BackupTransferQueue".
 */
class TransferQueue
{
    // Time of the last save, shared by all queues
    private static long lastSaveTime = 0;
    
    private TransferQueueAdapter adapter = null;
    private Context context;
    private SaveCallback saveCallback = null;
    private SyncFileTransferQueue worker;

    private final LinkedList queue = new LinkedList();
    private final ArrayList batch = new ArrayList();
    /**
     * Count of pending items at the last read, write or deferred recount. startTransfers does
     * nothing while it is 0.
     */
    private int savedCount;

    /**
     * Delayed saves run on the main thread: the queue may be built first by a worker thread, which
     * has no Looper.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean saveScheduled = false;

    private final Runnable saveTask = new SaveQueueTask(this);
    private final ArrayList listeners = new ArrayList();

    /**
     * Initialize the transfer queue from its saved file and start its worker.
     * @param context The context used to read and write the queue file.
     */
    public TransferQueue(Context context, Class serviceClass, String serviceName)
    {
        this.context = context;
        // Restored before the worker starts, so the worker sees items left from a previous run.
        savedCount = readQueueFile();
        worker = new SyncFileTransferQueue(this.context, this, serviceClass, serviceName);
        worker.start();
    }
    
    private SyncTransferItem pollBatch() {
        synchronized (batch) {
            SyncTransferItem item = batch.isEmpty() ? null : (SyncTransferItem)batch.remove(0);
            return item;
        }
    }

    /**
     * Find the next file for the transfer queue.
     * @return the first item that is not processed, failed or canceled, or null
     */
    protected final SyncTransferItem findPendingItem()
    {
        synchronized (queue) {
            for (Object o : queue) {
                SyncTransferItem item = (SyncTransferItem)o;
                if (!item.isProcessed() && !item.isError() && !item.isCanceled()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Two items match when file name and target path are equal, ignoring case.
     */
    private SyncTransferItem findDuplicate(SyncTransferItem item) {
        synchronized (queue) {
            for (Object o : queue) {
                SyncTransferItem item2 = (SyncTransferItem)o;
                if (item2.getFileName().equalsIgnoreCase(item.getFileName()) && item2.getTargetFilePath().equalsIgnoreCase(item.getTargetFilePath())) {
                    return item2;
                }
            }
        }
        return null;
    }

    /**
     * An existing entry for the same pair is reset in place, keeping its position, instead of
     * being added twice.
     */
    private void enqueue(SyncTransferItem item) {
        // Check if we already have an entry for the file pair
        SyncTransferItem existing = findDuplicate(item);

        synchronized (queue) {
            if (existing == null) {
                // No entry, so add it to the active queue
                queue.add(item);
            } else {
                existing.reset();
            }
        }
    }

    private void addItem(SyncTransferItem newItem, boolean urgent) {
        if (newItem != null) {
            // Urgent items enter the queue and are written at once. Others wait in batch until a
            // save that may be deferred.
            if (urgent) {
                enqueue(newItem);
                saveQueueNow();
                Logger.debug("Added an item to SyncFileTransfer Queue: " + size());
            } else {
                synchronized (batch) {
                    batch.add(newItem);
                }
                Logger.debug("Added an item to SyncFileTransfer Batch");
                scheduleSave();
            }
        }
    }

    // Package-private so SaveQueueTask can call it
    void saveQueue(boolean force) {
        long saveTime = (new Date()).getTime();

        if (savedCount < 10) {
            // Save immediately if only a few items were saved
            force = true;
        }

        if (!force && lastSaveTime >= saveTime - 60000) {
            // Saved within the last minute, so schedule a save for later instead
            savedCount = countPersistable();
            // The flag keeps a single delayed task pending at a time.
            if (!saveScheduled) {
                saveScheduled = true;
                handler.postDelayed(saveTask, 10000);
            }
            return;
        }

        // Update time to reflect current save in progress
        lastSaveTime = saveTime;
        Logger.verbose("Saving list at " + lastSaveTime);

        // Load the queue so we have something to write
        boolean needsStart = false;
        // Draining the batch here means non-urgent items reach the queue only through a save that
        // actually writes.
        for (SyncTransferItem item = pollBatch(); item != null; item = pollBatch()) {
            enqueue(item);
            needsStart = true;
        }

        savedCount = writeQueueFile();
        notifySaved();

        // Every completed write re-posts the worker's progress notification; the running transfer
        // goes on. Processing resumes below only if items were moved or the save was forced.
        worker.cancelCurrentTransfer();

        // Start transfers if items were added or the save was forced
        if (needsStart || force) {
            startTransfers();
        }

        // Record when the save finished
        saveTime = (new Date()).getTime();
        lastSaveTime = saveTime;
        Logger.verbose("Done saving list at " + lastSaveTime);
    }

    private void saveQueueNow() {
        saveQueue(true);
    }

    protected final void scheduleSave() {
        saveQueue(false);
    }

    private void notifySaved() {
        if (saveCallback != null) {
            saveCallback.onSaved();
        }
    }

    public void addListener(QueueListener listener) {
        // Held weakly so the queue does not keep listeners alive; cleared references are skipped,
        // not pruned.
        listeners.add(new WeakReference(listener));
    }

    public void removeListener(QueueListener listener) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference ref = (WeakReference)iterator.next();
            // Compares by identity, not equals.
            if (ref.get() == listener) {
                iterator.remove();
            }
        }
    }

    private void notifyListeners() {
        for (Object o : listeners) {
            WeakReference ref = (WeakReference) o;
            QueueListener listener = (QueueListener) ref.get();
            if (listener != null) {
                listener.onQueueChanged();
            }
        }
    }

    /**
     * Listeners are notified before the removal. Every item whose isReadyToTransfer() is true is
     * dropped, then the queue is written.
     */
    protected final void deleteWaiting()
    {
        notifyListeners();
        synchronized (queue) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                SyncTransferItem item = (SyncTransferItem)it.next();
                if (item.isReadyToTransfer()) {
                    it.remove();
                }
            }
        }
        saveQueueNow();
    }

    /**
     * Move the specified item to the front of the queue and try to start processing it.
     * @param position The item's position in the list.
     */
    protected final void moveToFront(int position) {
        synchronized (queue) {
            SyncTransferItem item = (SyncTransferItem)queue.get(position);
            item.reset();
            queue.remove(item);
            queue.add(0, item);
        }
        saveQueueNow();
        startTransfers();
    }

    /**
     * The item leaves the queue before re-adding, so only another entry with the same pair can
     * absorb it. The item is re-added after the queue lock is released.
     */
    protected final void requeue(int position)
    {
        SyncTransferItem item;
        synchronized (queue) {
            item = (SyncTransferItem)queue.get(position);
            item.reset();
            queue.remove(item);
        }
        addItem(item, true);
    }

    /**
     * Mark the item at the specified position as cancelled.
     * @param position The item in the list that was cancelled.
     */
    protected final void setItemCancelled(int position)
    {
        synchronized (queue) {
            ((SyncTransferItem)queue.get(position)).setCanceled(true);
        }
    }

    /**
     * Remove the item at the specified location.
     * @param position The item's position in the list.
     */
    protected final void removeItem(int position) {
        synchronized (queue) {
            queue.remove(position);
        }
        saveQueueNow();
    }
    
    /**
     * Get the number of entries in the queue.
     * @return an integer representing the current number of entries.
     */
    protected final int size() {
        synchronized (queue) {
            return queue.size();
        }
    }
    
    protected final int getSavedCount() {
        return savedCount;
    }

    final SyncTransferItem getItem(int index) {
        synchronized (queue) {
            return (SyncTransferItem)queue.get(index);
        }
    }

    /**
     * Drops every item that writeQueueFile would not persist.
     */
    private void removeUnsaved() {
        synchronized (queue) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                SyncTransferItem item = (SyncTransferItem)it.next();
                if (!item.isPending()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Uses the same isPending filter as writeQueueFile, so it predicts the next saved count.
     */
    private int countPersistable() {
        int result = 0;
        synchronized (queue) {
            for (int i = 0; i < queue.size(); ++i) {
                SyncTransferItem item = (SyncTransferItem)queue.get(i);
                if (item.isPending()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Save the current transfer queue items to a file so they exist between application
     * and device restarts.
     */
    private synchronized int writeQueueFile() {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackupTransferQueue::Save");
        wl.acquire();
        int count;
        try {
            // Loop through the queue and collect the items that are still pending
            JSONArray legacyDownloads = new JSONArray();
            JSONArray legacyUploads = new JSONArray();
            count = 0;
            synchronized (queue) {
                for (int i = 0; i < queue.size(); ++i) {
                    SyncTransferItem item = (SyncTransferItem)queue.get(i);
                    // Only save if we are likely to be able to start the transfer again
                    if (item.isPending()) {
                        count++;
                        if (item instanceof SyncDownloadItem) {
	                        legacyDownloads.put(item.toJson());
                        }
                        else if (item instanceof SyncUploadItem) {
	                        legacyUploads.put(item.toJson());
                        }
                    }
                }
            }

            if (count > 0) {
                JSONObject root = new JSONObject();
                try {
                    root.put("downloads", legacyDownloads);
                    root.put("uploads", legacyUploads);
                } catch (JSONException e) {
                    // this will never happen
                }

                try {
                    FileOutputStream fos = context.openFileOutput("BackupTransferQueue", Context.MODE_PRIVATE);
                    try {
                        // Written in the default charset, matching how readQueueFile decodes it.
                        fos.write(root.toString().getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    Logger.error("FileNotFoundException writing Transfer Queue", e);
                } catch (IOException e) {
                    Logger.error("IOException writing Transfer Queue", e);
                }
            } else {
                // Nothing to save, so remove the file
                context.deleteFile("BackupTransferQueue");
            }
        } finally {
            // Release the lock
            wl.release();
        }
        return count;
    }

    /**
     * Load the current transfer queue items from a file so they exist between application
     * and device restarts.
     */
    private synchronized int readQueueFile() {
        try {
            FileInputStream fis = context.openFileInput("BackupTransferQueue");
            byte[] buffer;
            try {
                buffer = new byte[fis.available()];
                fis.read(buffer);
            } finally {
                fis.close();
            }
            
            String serial = new String(buffer);

            try {
                SyncTransferItem item;
                queue.clear();
                JSONObject root = new JSONObject(serial);
                JSONArray arr = root.getJSONArray("downloads");
                for (int i = 0; i < arr.length(); ++i) {
                    try {
                        JSONObject node = arr.getJSONObject(i);
                        item = new SyncDownloadItem(context, this, node);
                        queue.add(item);
                    } catch (JSONException e) {
                        Logger.error("Corrupt item found in downloads array", e);
                    }
                }
                // Counts array entries, including corrupt ones that were skipped.
                Logger.debug("Loaded " + arr.length() + " download items");
                arr = root.getJSONArray("uploads");
                for (int i = 0; i < arr.length(); ++i) {
                    try {
                        JSONObject node = arr.getJSONObject(i);
                        item = new SyncUploadItem(context, this, node);
                        queue.add(item);
                    } catch (JSONException e) {
                        Logger.error("Corrupt item found in uploads array", e);
                    }
                }
                Logger.debug("Loaded " + arr.length() + " upload items");
            } catch (JSONException e) {
                Logger.error("Corrupt item found", e);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            Logger.error("IOException loading transfer queue", e);
        }
        return queue.size();
    }

    /**
     * Set the interface to notify when the queue is saved.  When it is cleared, items
     * that are not pending are removed from the queue.
     * @param callback The interface to notify when the queue is saved.
     */
    public synchronized void setSaveCallback(SaveCallback callback)
    {
        saveCallback = callback;
        if (saveCallback == null) {
	        removeUnsaved();
        }
    }
    
    /**
     * Exceptions from the callback are swallowed; this always returns true.
     */
    protected final boolean notifyCallback() {
        if (saveCallback != null) {
            try {
	            saveCallback.onSaved();
            }
            catch (Exception ex) {
                // Eat it.  This is acceptable since it is good enough to let this slide.
            }
        }
        return true;
    }

    /**
     * Start processing the transfer list in case it was stopped for some reason before
     * it could complete.  This can be called to trigger starting the processing.
     */
    public synchronized void startTransfers()
    {
        // Depends on savedCount, so items added since the last write do not start processing.
        if (getSavedCount() > 0) {
            worker.scheduleProcessing();
        }
    }

    public void queueUpload(Context context, String fileName, String targetPath, String targetName)
    {
        // Null or empty file names are ignored.
        if (fileName != null && !fileName.equalsIgnoreCase("")) {
            SyncUploadItem item = new SyncUploadItem(context, this, targetName, targetPath, fileName);
            addItem(item, false);
            Logger.verbose("Added to upload queue: " + fileName);
        }
    }
    
    public void queueDownload(Context context, String fileName, String directory, String id) {
        // Ensures one trailing separator, so "/sdcard/x" becomes "/sdcard/x/".
        String localPath = directory.endsWith(File.separator) ? directory : directory + File.separator;
        SyncTransferItem item = new SyncDownloadItem(context, this, fileName, localPath, id);
        addItem(item, false);
        Logger.verbose("Added to download queue: " + id);
    }

    /** True while the queue's worker thread runs. */
    public boolean isRunning() {
        return worker.isAlive();
    }

    public int getTransferCount() {
        return worker.getPendingCount();
    }

    public String getStatus() {
        return worker.getCurrentFileName();
    }

    public BaseAdapter getAdapter(ItemViewFactory factory) {
        // Built once; any factory passed on later calls is ignored.
        if (adapter == null) {
	        adapter = new TransferQueueAdapter(this, this, factory);
        }
        return adapter;
    }
}
