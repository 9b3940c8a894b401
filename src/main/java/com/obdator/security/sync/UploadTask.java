package com.obdator.security.sync;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.obdator.security.BackgroundTask;
import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

/**
 * Background task that adds the selected files to the transfer queue for
 * upload while showing a progress dialog.
 */
class UploadTask extends BackgroundTask implements QueueListener {

	final UploadQueue queue;
	private ProgressDialogCompat progressDialog = null;
	private volatile boolean cancelled;

	@Override
	protected Object doInBackground(Object[] args) {
		return uploadQueue((Void[]) args);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFinished((Boolean) result);
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		showProgress((Integer[]) progress);
	}

	public UploadTask(UploadQueue queue) {
		this.queue = queue;

		if (MediaScanTask.activity != null) {
			// The dialog exists only if MediaScanTask.activity is set. Without it, progress
			// updates and dismiss are skipped.
			progressDialog = new ProgressDialogCompat(MediaScanTask.activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(queue.task.context.getString(R.string.sync_upload_searching_for_files));
			// The maximum counts every item, not just selected ones, because progress advances per
			// item visited. Example: 50 items with 3 selected still runs to 50/50.
			progressDialog.setMax(queue.items.size());
			progressDialog.applyProgressNumberFormat("%d/%d");
			progressDialog.setProgressNumberVisibility(View.VISIBLE);
			progressDialog.show();
		}
	}

	/**
	 * Adds all selected files to the transfer queue until cancelled.
	 */
	protected Boolean uploadQueue(Void... params) {
		// Reset on each run so an earlier queue change does not stop this one.
		cancelled = false;

		// Listen for queue changes while adding files.
		TransferQueueFacade.addObserver(queue.task.context, this);

		// Add all selected files to the transfer queue.
		int progress = 0;
		// The lock is held for the whole loop, so toggles on the UI thread block until enqueuing
		// ends.
		synchronized (queue.lock) {
			final int len = queue.items.size();
			// onQueueChanged may set the flag from another thread. Being volatile makes the change
			// visible here before the next item.
			for (int i = 0; i < len && !cancelled; i++) {
				// Publish the current progress for the progress dialog.
				Integer[] args = new Integer[1];
				args[0] = Integer.valueOf(++progress);
				publishProgress(args);

				// Enqueue the selected file for upload.
				QueueItem item = (QueueItem) queue.items.get(i);
				if (item != null && item.selected && item.path != null) {
					TransferQueueFacade.enqueueUpload(queue.task.context, item.path, item.name);
				}
			}
		}

		// After adding all the desired files to the queue, go ahead and remove
		// the queue observer. We do not need it anymore.
		TransferQueueFacade.removeObserver(queue.task.context, this);

		// onFinished receives null and does not read the result.
		return null;
	}

	protected void showProgress(Integer... progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress[0].intValue());
		}
	}

	protected void onFinished(Boolean result) {
		// Dismiss the progress dialog when this AsyncTask completes.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Finally, show a toast to confirm to the user that the upload has been
		// queued.
		ToastHelper.showToastResource(queue.task.context, R.string.sync_toast_files_queued_for_upload, Toast.LENGTH_LONG);
	}

	@Override
	public void onQueueChanged() {
		// Stop adding files once the transfer queue notifies this listener.
		cancelled = true;
	}

}
