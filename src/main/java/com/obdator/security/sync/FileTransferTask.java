/*
 * Moves one file between the device and a remote store in the background while a cancelable
 * horizontal progress dialog shows how far it has got. The static helpers build a SYNC, DOWNLOAD
 * or UPLOAD task and execute it with params of file name, remote id or parent, and an optional
 * different local file name. loadLog sets up the dialog and message resources, transferFile calls
 * the matching SyncCache method with this task as listener, reportProgress feeds byte counts back
 * through publishProgress, and showResult reports the outcome and dismisses the dialog. Cancelling
 * the dialog only raises a flag that SyncCache can read through shouldCancel.
 */
package com.obdator.security.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.obdator.security.BackgroundTask;
import com.obdator.security.Logger;
import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

import java.io.File;

/**
 * Runs one file transfer (sync, download or upload) in the background behind a horizontal progress
 * dialog, and receives byte progress through reportProgress. Params are laid out as [fileName,
 * remote id or path, optional local file name].
 */
public class FileTransferTask extends BackgroundTask implements TransferListener {
    private String sourceId;
    private String targetPath;
    private String basePath;
    private Activity activity;
    private String resultPath;
    private String fileName;
    private boolean openOnSuccess;
    private TransferType type;
    /**
     * Package-private so ProgressUpdater can resize and relabel it; created in loadLog, so it is
     * null until then.
     */
    ProgressDialogCompat progressDialog;
    /**
     * Lets updateProgress swap in the per-file message only on the first progress update.
     */
    private boolean messageSet;
    /**
     * Volatile because the dialog's cancel listener writes it on the UI thread while shouldCancel
     * may be read from the transfer thread.
     */
    private volatile boolean cancelled;
    /**
     * Last total seen by reportProgress; a change triggers choosing a new unit and rescaling the
     * dialog.
     */
    long lastTotalBytes;
    /**
     * Divides byte counts into the display unit so they fit the dialog's int progress; starts at 1
     * so raw bytes are used until a total arrives.
     */
    Integer unitDivisor = 1;
    private int progressMessageId;
    private int successMessageId;
    private int failureMessageId;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the task, which is
     * where ProgressUpdater runs.
     */
    private Handler handler = new Handler();

    /**
     * Passes a null basePath, so transferFile leaves the local path null and the path to open
     * comes back through resultPath.
     */
    static void downloadAndOpen(Activity activity, String sourceId, String path) {
        downloadFile(activity, null, true, path, sourceId);
    }

    static void downloadFile(Activity activity, String basePath, boolean openOnSuccess, String path, String sourceId) {
        //Start the worker thread
        new FileTransferTask(activity, TransferType.DOWNLOAD, null, null, basePath, openOnSuccess).execute(new String[]{path, sourceId});
    }

    /**
     * Params become [path, parentId]: path is the file name under basePath and parentId is handed
     * to SyncCache as the remote path.
     */
    static void syncFiles(Activity activity, String sourceId, String targetPath, String basePath, String path, String parentId) {
        //Start the worker thread
        new FileTransferTask(activity, TransferType.SYNC, sourceId, targetPath, basePath, false).execute(new String[]{path, parentId});
    }

    /**
     * The extra file entry becomes params[2], so the local file is basePath plus file while the
     * remote name still comes from path.
     */
    static void syncFilesOrdered(Activity activity, String sourceId, String targetPath, String basePath, String path, String file, String parentId) {
        //Start the worker thread
        new FileTransferTask(activity, TransferType.SYNC, sourceId, targetPath, basePath, false).execute(new String[]{path, parentId, file});
    }


    /**
     * Splits filePath into a directory with trailing separator and a name, so transferFile
     * rebuilds the same local path as basePath plus name and reuses the name remotely.
     */
    static void uploadFile(Activity activity, String filePath, String sourceId, String targetPath) {
        String basePath = FileUtils.addTrailingSeparator(FileUtils.getParentPathOrEmpty(filePath));
        String fileName = FileUtils.getFileName(filePath);

        //Start the worker thread
        new FileTransferTask(activity, TransferType.UPLOAD, sourceId, targetPath, basePath, false).execute(new String[]{fileName});
    }

    public FileTransferTask(Activity activity, TransferType type, String sourceId, String targetPath, String basePath, boolean openOnSuccess) {
        this.activity = activity;
        this.basePath = basePath;
        this.type = type;
        this.openOnSuccess = openOnSuccess;
        this.sourceId = sourceId;
        this.targetPath = targetPath;
    }

    /**
     * Must run before any progress or result callback, since it creates the dialog they use and
     * resets the per-run flags and total.
     */
    @Override
    protected void loadLog() {
        messageSet = false;
        cancelled = false;
        lastTotalBytes = 0;
        progressDialog = new ProgressDialogCompat(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.sync_progress_accessing_file));

        switch (type) {
            case SYNC:
                progressMessageId = R.string.sync_progress_file_synchronizing;
                successMessageId = R.string.sync_progress_file_synchronization_success;
                failureMessageId = R.string.sync_progress_file_synchronization_failure;
                break;
            case DOWNLOAD:
                progressMessageId = R.string.sync_progress_file_downloading;
                successMessageId = R.string.sync_progress_file_download_success;
                failureMessageId = R.string.sync_progress_file_download_failure;
                break;
            case UPLOAD:
                progressMessageId = R.string.sync_progress_file_uploading;
                successMessageId = R.string.sync_progress_file_upload_success;
                failureMessageId = R.string.sync_progress_file_upload_failure;
                break;
        }
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
        progressDialog.show();
        // Byte numbers stay hidden until reportProgress learns a total and ProgressUpdater shows
        // them with a unit.
        progressDialog.setProgressNumberVisibility(View.GONE);
    }

    private void viewFile(String resultPath) {
        //Launch the file view activity
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Logger.verbose("file uri " + Uri.fromFile(new File(resultPath)));
        intent.setDataAndType(Uri.fromFile(new File(resultPath)), FileUtils.getMimeType(resultPath));

        // No installed app for the file's MIME type becomes a toast instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.info("SingleFileTask:viewFile: no application available to open file");
            ToastHelper.showToastResource(activity, R.string.sync_toast_no_application_to_open_file, 2);
        }
    }

    protected Boolean transferFile(String... params) {
        Boolean result = true;
        String remotePath = null;
        String filePath = null;

        // Get the file name from the params
        fileName = params[0];

        if (params.length > 1) {
            remotePath = params[1];
        }

        // With a null basePath, filePath stays null and is passed to SyncCache as such.
        if (null != basePath) {
            if (params.length > 2) {
                filePath = basePath + params[2];
            } else {
                filePath = basePath + fileName;
            }
        }

        switch (type) {
            case SYNC:
                // The remote destination is targetPath, normalized by FileUtils, followed by the
                // file name.
                String targetPath = FileUtils.removeLeadingSeparator(FileUtils.addTrailingSeparator(this.targetPath)) + fileName;
                result = SyncCache.uploadIfChanged(activity, filePath, remotePath, sourceId, targetPath, this);
                break;
            case DOWNLOAD:
                //Download the file for viewing
                StringBuilder stringBuilder = new StringBuilder();
                // The builder receives the resulting local path, kept in resultPath so showResult
                // can open it.
                result = SyncCache.downloadFile(activity, remotePath, filePath, stringBuilder, this);
                resultPath = stringBuilder.toString();
                break;
            case UPLOAD:
                String destinationPath = FileUtils.removeLeadingSeparator(FileUtils.addTrailingSeparator(this.targetPath)) + fileName;
                result = SyncCache.uploadFile(activity, filePath, sourceId, destinationPath, this);
                break;
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return transferFile((String[]) params);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }

    protected void updateProgress(Integer... values) {
        if (!messageSet) {
            progressDialog.setMessage(activity.getString(progressMessageId) + " " + fileName);
            messageSet = true;
        }
        // values[0] is already scaled by unitDivisor, matching the max ProgressUpdater sets.
        progressDialog.setProgress(values[0]);
    }

    protected void showResult(Boolean result) {
        // A transfer that returned true still counts as failure once the user has cancelled the
        // dialog.
        if (result && !cancelled) {
            // Jumps to max so the bar reads full even if the last reported chunk fell short.
            progressDialog.setProgress(progressDialog.getMax());
            if (openOnSuccess) {
                viewFile(resultPath);
            } else {
                ToastHelper.showToastResource(activity, successMessageId, 2);
            }
            // Lets a browsing screen reload its listing to show the transferred file.
            if (activity instanceof BrowseBaseActivity) {
                ((BrowseBaseActivity) activity).refresh();
            }
        } else {
            ToastHelper.showToastResource(activity, failureMessageId, 2);
        }

        progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }

    @Override
    public boolean shouldCancel() {
        return cancelled;
    }

    @Override
    public boolean reportProgress(long current, long total) {
        if (lastTotalBytes != total) {
            lastTotalBytes = total;
            String unit = FileUtils.getSizeUnit(lastTotalBytes);
            unitDivisor = FileUtils.getUnitMultiplier(unit);
            // Posted rather than applied here because reportProgress may run off the thread that
            // owns the dialog.
            handler.post(new ProgressUpdater(this, unit));
        }
        // If the divisor for the total is 1024, then 1,048,576 bytes done publishes 1024 against a
        // max of 5120 for a 5,242,880-byte file.
        publishProgress(new Integer[]{(int) (current / unitDivisor)});
        // Always true; cancellation travels through shouldCancel instead.
        return true;
    }
}
