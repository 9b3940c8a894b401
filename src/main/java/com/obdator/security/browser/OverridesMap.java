/*
 * Name-to-Boolean map that starts out with no entries.
 */
package com.obdator.security.browser;

import java.util.HashMap;

final class OverridesMap extends HashMap<String, Boolean> {
	
	OverridesMap() {
		
		super();
	}

}
