package com.obdator.security.sync;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps a row's views so a recycled row skips findViewById.
 */
class UploadQueueViewHolder {
	TextView title;
	TextView subtitle;
	TextView detailText;
	CheckBox selectBox;
	ImageView thumbnail;
	TextView extensionLabel;
	TextView extensionBackground;
	final UploadQueueAdapter adapter;

	UploadQueueViewHolder(UploadQueueAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Label and background always get the same text; an empty string clears both once a thumbnail
	 * is shown.
	 */
	final void setExtensionText(String text) {
		extensionLabel.setText(text);
		extensionBackground.setText(text);
	}
}
