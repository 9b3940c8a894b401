/*
 * Starts a URL check on a new background thread by handing the URL, a BrowserRedirector and a
 * UrlCheckResolver to UrlCheckTask.
 */
package com.obdator.engine.url;

import android.content.Context;
import android.os.Handler;

import com.obdator.engine.web.UrlCheckTask;

public final class UrlCheckLauncher {
	public static void startCheck(Context context, Handler handler, String url) {
		UrlCheckResolver urlCheckResolver = new UrlCheckResolver(false);
		BrowserRedirector browserRedirector = new BrowserRedirector(context, handler);
		new Thread(new UrlCheckTask(url, context, browserRedirector, urlCheckResolver)).start();
	}

	/**
	 * Same as startCheck except that the resolver has blocking enabled, which changes how
	 * handleResult treats threats.
	 */
	static void startBlockingCheck(Context context, Handler handler, String url) {
		UrlCheckResolver urlCheckResolver = new UrlCheckResolver(true);
		BrowserRedirector browserRedirector = new BrowserRedirector(context, handler);
		new Thread(new UrlCheckTask(url, context, browserRedirector, urlCheckResolver)).start();
	}
}
