package com.obdator.security.sync;

import android.content.DialogInterface;

/**
 * OnCancelListener helper that stops the adapter when the user cancels the
 * alert dialog.
 */
class CancelListener2 implements DialogInterface.OnCancelListener {

	final MediaScanTask task;
	final PictureListAdapter2 dataAdapter;

	CancelListener2(MediaScanTask task, PictureListAdapter2 dataAdapter) {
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
