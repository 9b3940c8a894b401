/*
 * Holds the outcome of one lookup. Until a parser overwrites them, the defaults describe a clean
 * result with full confidence and no categories.
 */
package com.obdator.engine.url;

import java.util.ArrayList;

class UrlCheckResult {
	final UrlLookup owner;
	public int resultCode;
	/**
	 * The checker adds UrlCategory objects to this raw list.
	 */
	public ArrayList categories;
	public int confidence;
	public boolean a1Category;
	
	UrlCheckResult(UrlLookup owner) {
		this.owner = owner;
		// defaults to the code of ThreatType.Clean
		resultCode = 5;
		categories = new ArrayList();
		confidence = 100;
		a1Category = false;
	}
}
