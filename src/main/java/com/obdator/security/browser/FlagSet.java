/*
 * Initially empty set of option names; an absent name reads false.
 */
package com.obdator.security.browser;

import java.util.HashSet;

final class FlagSet extends HashSet<String> {

	FlagSet() {
		
		super();
		
		/* not present == false */
		
	}

}
