package com.obdator.security.sync;

import android.content.DialogInterface;
import android.util.Pair;

import java.util.ArrayList;

/**
 * On confirm, passes the checked pairs to the callback; checked and pairs are indexed alike.
 */
class PairSelectionListener implements DialogInterface.OnClickListener {
	final BrowseLocalBaseActivity owner;
	final boolean[] checked;
	final ArrayList pairs;
	final ListResultCallback callback;

	PairSelectionListener(BrowseLocalBaseActivity owner, boolean[] checked, ArrayList pairs, ListResultCallback callback) {
		this.owner = owner;
		this.checked = checked;
		this.pairs = pairs;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ArrayList selectedPairs = new ArrayList();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				// New Pair objects go into a new list, so the callback never holds the original
				// list.
				selectedPairs.add(new Pair(((Pair) pairs.get(i)).first, ((Pair) pairs.get(i)).second));
			}
		}
		callback.onListReady(selectedPairs);
	}
}
