package com.obdator.engine.web;

/**
 * Opens a URL in the device browser, at once (open) or through the opener's handler
 * (openWithHandler).
 */
public interface BrowserOpener {
	void open(String url);
	void openWithHandler(String url);
}
