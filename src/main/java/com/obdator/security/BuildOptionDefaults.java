/*
 * Fallback string values for build options, used by BuildOptions.getString when a key cannot be
 * read.
 */
package com.obdator.security;

import java.util.HashMap;

final class BuildOptionDefaults extends HashMap {

	BuildOptionDefaults() {
		super();
		
		this.put("accountCreationActivityTitle", "app_name");
	}
}
