package com.obdator.security.sync;

import java.util.ArrayList;

/**
 * Hands the chosen (name, url) pairs to the owner's download-folder picker.
 */
class ListCallback implements ListResultCallback {
	final BrowseLocalBaseActivity owner;

	ListCallback(BrowseLocalBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onListReady(ArrayList pairs) {
		owner.pickDownloadDestination(pairs);
	}
}
