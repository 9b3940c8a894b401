package com.obdator.security;

import android.view.View;

import com.obdator.engine.url.ThreatType;
import com.obdator.engine.url.UrlIgnoreList;

class PermanentIgnoreListener implements View.OnClickListener {
	final SafeBrowsingAlertActivity activity;
		
	PermanentIgnoreListener(final SafeBrowsingAlertActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		final String nextUrl = activity.url;
		// Except for KnownBadPage, only the part before the first "/" is stored, as a template:
		// "host.com/a/b" gives "host.com", and a bare host is kept as it is. A KnownBadPage URL is
		// stored whole.
		final String ignoreUrl = activity.scanResult != ThreatType.KnownBadPage && nextUrl.indexOf("/") >= 0 ? nextUrl.substring(0, nextUrl.indexOf("/")) : nextUrl;
		final boolean template = activity.scanResult != ThreatType.KnownBadPage;
		
		UrlIgnoreList.add(activity.getApplicationContext(), ignoreUrl, activity.scanResult, template);
		
		Flurry.addUrlToIgnoreList(activity.url);
		
		activity.startRedirectService(false);
		
		activity.finish();
	}
}
