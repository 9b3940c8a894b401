package com.obdator.security.sync;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Keeps the dialog's positive button (-1, BUTTON_POSITIVE) enabled only while at least one folder
 * is checked.
 */
class FolderChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final BrowseLocalBaseActivity owner;
	final boolean[] checked;

	FolderChoiceListener(BrowseLocalBaseActivity owner, boolean[] checked) {
		this.owner = owner;
		this.checked = checked;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The change is stored first so the scan below sees it.
		checked[which] = isChecked;
		// Keep the positive button enabled while any item is still checked
		if (!isChecked) {
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					isChecked = true;
					break;
				}
			}
		}
		((AlertDialog) dialog).getButton(-1).setEnabled(isChecked);
	}
}
