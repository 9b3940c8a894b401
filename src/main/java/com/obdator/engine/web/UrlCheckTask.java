package com.obdator.engine.web;

import android.content.Context;

/**
 * Checks one URL on the thread that runs it. When the callback answers "use_default", the browser
 * is sent to the default blank page and the callback's listeners are told the URL was blocked.
 */
public class UrlCheckTask implements Runnable {
	private final String url;
	private final Context context;
	private final BrowserOpener opener;
	private final ResultCallback callback;

	public UrlCheckTask(String url, Context context, BrowserOpener opener, ResultCallback callback) {
		this.url = url;
		this.context = context;
		this.opener = opener;
		this.callback = callback;
	}

	@Override
	public void run() {
		String action = callback.checkUrl(context, url);
		if ("use_default".equals(action)) {
			opener.open("about:blank");
			callback.notifyListeners(url);
		}
	}
}
