/*
 * Wraps one ignored app entry with a flagged marker that starts false; only the entry is exposed.
 */
package com.obdator.security;

import com.obdator.engine.IgnoredAppItem;

public class IgnoredAppItemHolder {
	
	private IgnoredAppItem item;
	private boolean flagged;
	
	public IgnoredAppItemHolder(IgnoredAppItem i){
		this.flagged = false;
		this.item = i;
	}
	
	public IgnoredAppItem getItem(){
		return this.item;
	}
}
