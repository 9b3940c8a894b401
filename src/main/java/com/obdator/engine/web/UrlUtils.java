package com.obdator.engine.web;

import android.content.Context;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlIgnoreList;

import java.util.Locale;

/**
 * URL helpers behind UrlGuard.
 */
public final class UrlUtils {
	/**
	 * The URL without its scheme and query, in the form UrlLookup uses as its key, for example
	 * "http://a.com/x?y=1" gives "a.com/x". A trailing slash is kept.
	 */
	public static String getHost(String url) {
		String host = url;
		int idx = host.indexOf("://");
		if (idx >= 0) {
			host = host.substring(idx + 3);
		}
		idx = host.indexOf('?');
		if (idx >= 0) {
			host = host.substring(0, idx);
		}
		return host;
	}

	/**
	 * The safe-alternative page shown instead of a blocked site, for the device's language and
	 * country.
	 */
	public static String getRegionInfo(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return "http://www.vendor.example/protect/blocked.htm?lang=" + locale.getLanguage() + "&cc=" + locale.getCountry();
	}

	/**
	 * Adds the page (not its whole domain) to the persistent URL ignore list.
	 */
	public static void addToIgnoreList(Context context, String url) {
		UrlIgnoreList.add(context, url, ThreatType.KnownBadPage, false);
	}
}
