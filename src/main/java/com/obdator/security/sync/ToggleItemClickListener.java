package com.obdator.security.sync;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Private onClick event listener for the file selection list view. Note that
 * these methods need not be synchronized because they are only ever called by
 * the UI thread.
 */
class ToggleItemClickListener implements AdapterView.OnItemClickListener {

	final MediaScanTask task;
	final TextView summaryText;
	final AlertDialog dialog;
	final UploadQueueAdapter dataAdapter;

	ToggleItemClickListener(MediaScanTask task, TextView summaryText, AlertDialog dialog, UploadQueueAdapter dataAdapter) {
		this.task = task;
		this.summaryText = summaryText;
		this.dialog = dialog;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onItemClick(AdapterView list, View container, int position, long id) {
		// The position is used directly as the toggleList index, so the adapter rows must follow
		// toggleList's newest-first order.
		task.toggleList.toggleItem(position);

		// Change the summary text to show file count and byte count.
		task.updateSummary(summaryText, dialog.getButton(AlertDialog.BUTTON_POSITIVE));

		// Make sure to update checkbox graphics in the list view.
		dataAdapter.notifyDataSetChanged();
	}

}
