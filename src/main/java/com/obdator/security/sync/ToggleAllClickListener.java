package com.obdator.security.sync;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

/**
 * OnClickListener implementation to toggle all items.
 */
class ToggleAllClickListener implements View.OnClickListener {

	final MediaScanTask task;
	final TextView summaryText;
	final AlertDialog dialog;
	final UploadQueueAdapter dataAdapter;

	ToggleAllClickListener(MediaScanTask task, TextView summaryText, AlertDialog dialog,
			UploadQueueAdapter dataAdapter) {
		this.task = task;
		this.summaryText = summaryText;
		this.dialog = dialog;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onClick(View view) {
		// toggleAll flips one queue-wide flag and applies it to every item. After single toggles,
		// one click sets all items to the new flag value, not each item's opposite.
		task.toggleList.toggleAll();

		// Change the summary text to show file count and byte count.
		task.updateSummary(summaryText, dialog.getButton(AlertDialog.BUTTON_POSITIVE));

		// Make sure to update checkbox graphics in the list view.
		dataAdapter.notifyDataSetChanged();
	}

}
