/*
 * Handles the OK button of the upload confirmation dialog: it stops the list adapter, then starts
 * an UploadTask that enqueues each selected queue item.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class PositiveClickListener implements android.content.DialogInterface.OnClickListener {

	final MediaScanTask task;
	final UploadQueueAdapter dataAdapter;

	PositiveClickListener(MediaScanTask task, UploadQueueAdapter dataAdapter) {
		this.task = task;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dataAdapter.stop();

		task.toggleList.uploadSelected();
	}

}
