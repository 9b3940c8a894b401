package com.obdator.security.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.obdator.security.complete.R;

import java.util.ArrayList;

/**
 * Asks to confirm unsynchronizing the chosen items, with a box for also deleting local copies.
 */
class UnsyncConfirmCallback implements ListResultCallback {
	final BrowseLocalBaseActivity owner;

	UnsyncConfirmCallback(BrowseLocalBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onListReady(ArrayList pairs) {
		String baseDir = BrowseBaseActivity.getFavoritesDir();
		Context context = owner.getApplicationContext();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner);
		View dialogView = owner.getLayoutInflater().inflate(R.layout.check_box, null);
		CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.check_box);
		checkBox.setText(R.string.sync_dlg_msg_delete_local_items);
		// Checked by default, so deleting local copies is opt-out.
		checkBox.setChecked(true);
		dialogBuilder.setView(dialogView);
		// The message shows the item count; the listener reads the box state when OK is pressed.
		dialogBuilder.setTitle(R.string.sync_dlg_title_confirm_unsynchronize)
				.setMessage(context.getString(R.string.sync_dlg_msg_confirm_unsynchronize_fmt_s, pairs.size() + ""))
				.setPositiveButton(R.string.ok, new UnsyncClickListener(this, pairs, baseDir, context, checkBox))
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}
}
