package com.obdator.security.sync;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obdator.security.ToastHelper;
import com.obdator.security.complete.R;

import java.io.File;

/**
 * Renames a file or folder to the entered name inside its parent folder.
 */
class RenameClickListener implements DialogInterface.OnClickListener {
	final BrowseLocalBaseActivity owner;
	final String path;
	final EditText nameInput;

	RenameClickListener(BrowseLocalBaseActivity owner, String path, EditText nameInput) {
		this.owner = owner;
		this.path = path;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File source = new File(path);
		// The entered text is used as is; renameTo reports failure by returning false.
		String newPath = source.getParent() + "/" + nameInput.getText();
		if (source.renameTo(new File(newPath))) {
			owner.refresh();
		} else if (source.isDirectory()) {
			ToastHelper.showToastResource(owner.getApplicationContext(), R.string.sync_folder_rename_failure, 2);
		} else {
			ToastHelper.showToastResource(owner.getApplicationContext(), R.string.sync_file_rename_failure, 2);
		}
	}
}
