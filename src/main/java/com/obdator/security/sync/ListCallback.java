package com.obdator.security.sync;

import java.util.ArrayList;

/**
 * Hands the chosen pairs unchanged to the owner's delete confirmation.
 */
class ListCallback implements ListResultCallback {
	final BrowseLocalActivity2 owner;

	ListCallback(BrowseLocalActivity2 owner) {
		this.owner = owner;
	}

	@Override
	public void onListReady(ArrayList pairs) {
		owner.confirmDeleteItems(pairs);
	}
}
