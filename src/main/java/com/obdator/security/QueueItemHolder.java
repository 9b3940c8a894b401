/*
 * Wraps one ignore entry with a flagged marker that starts false; only the entry is exposed.
 */
package com.obdator.security;

import com.obdator.engine.url.IgnoreEntry;

public class QueueItemHolder {
	
	private IgnoreEntry item;
	private boolean flagged;
	
	public QueueItemHolder(IgnoreEntry i){
		this.flagged = false;
		this.item = i;
	}

	public IgnoreEntry getItem() {
		return this.item;
	}
	
}
