package com.obdator.security.sync;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The positive button (-1) starts disabled until a choice listener enables it.
 */
class DisablePositiveOnShowListener implements DialogInterface.OnShowListener {
	final BrowseLocalBaseActivity owner;

	DisablePositiveOnShowListener(BrowseLocalBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		((AlertDialog) dialog).getButton(-1).setEnabled(false);
	}
}
