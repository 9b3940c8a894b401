/*
 * Checked exception whose two constructors are both private, so only code inside this class can
 * create one.
 */
package com.obdator.security.browser;

public class BrowserException extends Exception {

	private BrowserException(String detailMessage) {
		super(detailMessage);
	}

	private BrowserException(Throwable throwable) {
		super(throwable);
	}

}
