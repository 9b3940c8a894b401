package com.obdator.security.sync;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;

class PathsCallback implements ListResultCallback {
	final BrowseLocalBaseActivity owner;

	PathsCallback(BrowseLocalBaseActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onListReady(ArrayList pairs) {
		// One remote id per pair, in list order; an empty list gives an empty array.
		String[] ids = new String[pairs.size()];
		Iterator iterator = pairs.iterator();
		int index = 0;

		while (iterator.hasNext()) {
			Pair pair = (Pair) iterator.next();
			ids[index] = (String) pair.second;
			index++;
		}

		owner.confirmServerDelete(ids);
	}
}
