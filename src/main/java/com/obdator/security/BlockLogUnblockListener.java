/*
 * Handles the unblock button on the block log detail screen by showing a confirmation dialog. Its
 * OK and Cancel buttons are wired to the confirm and cancel listeners, which share this object's
 * activity.
 */
package com.obdator.security;

import android.app.AlertDialog;
import android.view.View;

import com.obdator.security.complete.R;

class BlockLogUnblockListener implements View.OnClickListener {

	final BlockLogDetailActivity activity;
	
	BlockLogUnblockListener(BlockLogDetailActivity parent) {
		this.activity = parent;
	}
	
	@Override
	public void onClick(View v) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                
            AlertDialog alert = builder.create();

            alert.setTitle(R.string.confirm);        
            
            // The message wording depends on whether full call blocking is supported. Either
            // string receives the contact number through its format placeholder.
            int messageLabel = AndroidVersions.isFullCallBlockingSupported() ? R.string.block_log_detail_unblock_confirm : R.string.block_log_detail_unblock_caller_confirm;
            alert.setMessage(String.format(this.activity.getString(messageLabel), this.activity.contactNumber));
            alert.setButton(activity.getResources().getString(R.string.ok), new BlockLogUnblockConfirmListener(this));
            alert.setButton2(activity.getResources().getString(R.string.cancel), new BlockLogUnblockCancelListener(this));
            alert.show();
        }
        catch (Exception e) {
        }        
	}
}
