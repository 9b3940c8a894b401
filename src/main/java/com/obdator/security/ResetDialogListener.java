/*
 * Dismiss listener installed by trackDialog; it clears PasswordCheckTask.activeDialog when a
 * tracked dialog closes.
 */
package com.obdator.security;

import android.content.DialogInterface;

final class ResetDialogListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			PasswordCheckTask.activeDialog = null;
		}
		
	}
