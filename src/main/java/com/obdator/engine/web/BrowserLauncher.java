package com.obdator.engine.web;

import android.content.Context;
import android.os.Handler;

import com.obdator.engine.url.UrlCheckLauncher;

/**
 * Sends a URL to the browser through a reputation check: the check runs on its own thread and
 * redirects the browser through the handler when the URL is flagged.
 */
public final class BrowserLauncher {
	public static void launch(Context context, Handler handler, String url) {
		UrlCheckLauncher.startCheck(context, handler, url);
	}
}
