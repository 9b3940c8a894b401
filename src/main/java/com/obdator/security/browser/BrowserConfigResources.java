/*
 * Binds three configuration names to fixed int ids, each a compile-time constant.
 */
package com.obdator.security.browser;

public final class BrowserConfigResources {
	
	public final static int browser_preferences = 2130968576;
	public final static int configure_toolbar = 2130968577;
	public final static int searchable = 2130968580;
	
}
