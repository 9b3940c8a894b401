/*
 * Wraps one ignored file entry with a flagged marker that starts false; only the entry is exposed.
 */
package com.obdator.security;

import com.obdator.engine.IgnoredFileItem;

public class IgnoredFileItemHolder {
	
	private IgnoredFileItem item;
	private boolean flagged;
	
	public IgnoredFileItemHolder(IgnoredFileItem i){
		this.flagged = false;
		this.item = i;
	}

	public IgnoredFileItem getItem() {
		return this.item;
	}
	
}
