package com.obdator.security;

import android.app.Dialog;
import android.view.View;

/**
 * Handles clicking Remove button on the edit block list entry dialog by removing the selected entry.
 */
class CallBlockListRemoveListener implements View.OnClickListener {

	final CallBlockListActivity activity;
	final Dialog dialog;
	final int position;
	
	CallBlockListRemoveListener(CallBlockListActivity activity, int position, Dialog dialog) {
		this.activity = activity;
		this.position = position;
		this.dialog = dialog;
	}
    @Override
    public void onClick(View v) {
		// Deletes by the index given at construction. That index must still match the stored order
		// when the click happens.
		BlockListStore.deleteEntry(this.activity, this.position);
		this.activity.onStarted();
    	this.dialog.dismiss();
    }
}
