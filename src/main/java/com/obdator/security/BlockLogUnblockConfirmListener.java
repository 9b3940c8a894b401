/*
 * OK button handler for the unblock confirmation. It removes the detail screen's number from the
 * block list, then hides the unblock button because the number is no longer blocked.
 */
package com.obdator.security;

import android.content.DialogInterface;
import android.view.View;

class BlockLogUnblockConfirmListener implements DialogInterface.OnClickListener {

	final BlockLogUnblockListener parent;
	
	BlockLogUnblockConfirmListener(BlockLogUnblockListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        BlockListStore.deleteNumber(this.parent.activity, this.parent.activity.contactNumber);
        this.parent.activity.unblockButton.setVisibility(View.GONE);   
	}
}
