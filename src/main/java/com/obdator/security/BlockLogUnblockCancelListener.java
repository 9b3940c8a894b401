/*
 * Cancel button handler for the unblock confirmation dialog. It does nothing, so the dialog closes
 * and the number stays blocked.
 */
package com.obdator.security;

import android.content.DialogInterface;

class BlockLogUnblockCancelListener implements DialogInterface.OnClickListener {

	final BlockLogUnblockListener parent;
	
	BlockLogUnblockCancelListener(BlockLogUnblockListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
