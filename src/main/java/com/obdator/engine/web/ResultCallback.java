package com.obdator.engine.web;

import android.content.Context;

/**
 * Decides what to do with a URL. checkUrl returns "use_default" when the browser should be sent
 * to the default (blank) page, or null to leave it; notifyListeners reports the URL as blocked.
 */
public interface ResultCallback {
	String checkUrl(Context context, String url);
	void notifyListeners(String url);
}
