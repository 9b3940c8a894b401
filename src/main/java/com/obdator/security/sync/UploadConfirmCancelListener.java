package com.obdator.security.sync;

import android.content.DialogInterface;

/**
 * OnCancelListener helper that stops the adapter when the user cancels the
 * alert dialog.
 */
class UploadConfirmCancelListener implements DialogInterface.OnCancelListener {

	final MediaScanTask task;
	final UploadQueueAdapter dataAdapter;

	UploadConfirmCancelListener(MediaScanTask task, UploadQueueAdapter dataAdapter) {
		this.task = task;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press or outside touch cancels the dialog and stops the adapter, just as the
		// Cancel button does.
		dataAdapter.stop();
	}

}
