package com.obdator.security;

import android.content.DialogInterface;

/** Hands the pending action back to the owning activity
 * when the dialog button is clicked.
 */
class AccountCreationConfirmListener implements DialogInterface.OnClickListener {
	
	final AccountCreationActivity activity;
	final AccountAction pendingAction;
	
	AccountCreationConfirmListener(final AccountCreationActivity activity, final AccountAction pendingAction) {
		this.activity = activity;
		this.pendingAction = pendingAction;
	}
	public void onClick(DialogInterface dialogInterface, int button) {
		// Cleared first, so the activity sees no confirm dialog showing while it handles the
		// action.
		this.activity.confirmDialogShowing = false;
		this.activity.onPendingActionReady(this.pendingAction);
	}

}
