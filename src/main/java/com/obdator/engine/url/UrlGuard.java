/*
 * Public entry point of the URL engine: static helpers that register listeners, manage the ignore
 * lists, start checks and open the browser. It also holds the ignoreEnabled flag, which
 * UrlCheckResolver sets while handling results.
 */
package com.obdator.engine.url;

import android.content.Context;
import android.os.Handler;

import com.obdator.engine.web.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlGuard {
	private static boolean ignoreEnabled;
	
	static {
		UrlGuard.ignoreEnabled = false;
	}
	
	public static String toHost(String url) {
		return UrlUtils.getHost(url);
	}
	
	public static String getRegionInfo(Context context) {
		return UrlUtils.getRegionInfo(context);
	}
	
	public static void addUrlToIgnoreList(Context context, String url) {
		UrlUtils.addToIgnoreList(context, url);
	}
	
	public static void addListener(UrlCheckListener listener) {
		ListenerRegistry.addListener(listener);
	}
	
	public static void removeListener(UrlCheckListener listener) {
		ListenerRegistry.removeListener(listener);
	}
	
	/**
	 * First opens the region-info string as a URL, then clears the ignore flag and launches the
	 * requested URL through BrowserLauncher. new Handler() binds to the calling thread's Looper,
	 * so this must run on a thread that has one.
	 */
	public static void checkAndRedirect(Context context, String url) {
		BrowserRedirector.launchBrowser(context, getRegionInfo(context));
		setIgnoreEnabled(false);
		BrowserRedirector.launchBrowserWithHandler(context, new Handler(), url);
	}
	
	public static void ignoreUrlAndRedirect(Context context, String url) {
		String host = toHost(url);
		UrlLookup.addToIgnoreList(host, 30000L);
		if (host.startsWith("www.")) {
			UrlLookup.addToIgnoreList(host.substring(4), 30000L);
		} else {
			UrlLookup.addToIgnoreList("www." + host, 30000L);
		}
		BrowserRedirector.launchBrowser(context, url);
	}
	
	/**
	 * nextReminder is a duration in milliseconds added to the current time, not an absolute time.
	 */
	public static void addToIgnoreListFor(Context context, String url, long nextReminder) {
		String host = toHost(url);
		UrlLookup.addToIgnoreList(host, nextReminder);
		if (host.startsWith("www.")) {
			UrlLookup.addToIgnoreList(host.substring(4), nextReminder);
		} else {
			UrlLookup.addToIgnoreList("www." + host, nextReminder);
		}
	}
	
	public static boolean isIgnoreEnabled() {
		return ignoreEnabled;
	}
	
	protected static void setIgnoreEnabled(boolean ignoreEnabled) {
		UrlGuard.ignoreEnabled = ignoreEnabled;
	}
	
	public static void openSafeBrowsing(Context context, String url) {
		UrlCheckLauncher.startBlockingCheck(context, new Handler(), url);
	}
	
	/**
	 * host must be a full URL with a scheme, or new URL throws MalformedURLException. age is
	 * passed on as the lookup timeout in milliseconds.
	 */
	public static ThreatType checkStatus(Context context, String host, int age) throws MalformedURLException {
		URL url = new URL(host);
		return UrlCheckResolver.checkUrlStatus(context, url.toString(), age);
	}
}
