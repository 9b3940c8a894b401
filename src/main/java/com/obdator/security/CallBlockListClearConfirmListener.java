/*
 * Confirm handler that empties the whole block list, then calls the activity's onStarted, as the
 * other block list editors do after a change.
 */
package com.obdator.security;

import android.content.DialogInterface;

class CallBlockListClearConfirmListener implements DialogInterface.OnClickListener {

	final CallBlockListActivity activity;
	
	CallBlockListClearConfirmListener(CallBlockListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BlockListStore.clearEntries(this.activity);
		this.activity.onStarted();
	}
}
