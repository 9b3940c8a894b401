/*
 * Handles the negative (Cancel) button of the upload confirmation dialog: it calls stop on the
 * list adapter and starts no upload.
 */
package com.obdator.security.sync;

import android.content.DialogInterface;

class NegativeClickListener implements android.content.DialogInterface.OnClickListener {

	final MediaScanTask task;
	final UploadQueueAdapter dataAdapter;

	NegativeClickListener(MediaScanTask task, UploadQueueAdapter dataAdapter) {
		this.task = task;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dataAdapter.stop();
	}

}
