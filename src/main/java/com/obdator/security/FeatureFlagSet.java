/*
 * Names of the build options whose boolean value defaults to true when BuildOptions cannot read
 * them.
 */
package com.obdator.security;

import java.util.HashSet;

final class FeatureFlagSet extends HashSet {

	FeatureFlagSet() {
		super();
		
		this.add("allowInAppPurchase");
		this.add("useWebrootPortal");
	}
}
