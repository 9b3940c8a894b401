/*
 * Callback given the new page total, which TabManager counts including its blank tab.
 */
package com.obdator.security.browser;

public interface PageCountListener {

	public void onPageCountChanged(int pageCount);
	
}
