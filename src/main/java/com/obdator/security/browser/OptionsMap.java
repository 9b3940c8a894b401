/*
 * Name-to-Boolean map; the constructor adds no entries.
 */
package com.obdator.security.browser;

import java.util.HashMap;

final class OptionsMap extends HashMap<String, Boolean> {

	OptionsMap() {
		
		super();
		
		/* not present == false */
		
	}

}
