/*
 * Turns a UrlLookup result code into a ThreatType and decides, together with the listeners,
 * whether the caller should take the default action. checkUrl runs a lookup with a 30-second
 * timeout and passes the result to handleResult. handleResult stores the status in currentStatus,
 * which a later notifyListeners reports as blocked. checkUrlStatus is a static variant that only
 * maps the code.
 */
package com.obdator.engine.url;

import android.content.Context;

import com.obdator.engine.web.ResultCallback;
import com.obdator.engine.web.UrlUtils;

public class UrlCheckResolver implements ResultCallback {
	private boolean blockingEnabled;
	private ThreatType currentStatus = ThreatType.Unknown;

	public UrlCheckResolver(boolean blockingEnabled) {
		this.blockingEnabled = blockingEnabled;
	}

	@Override
	public String checkUrl(Context context, String url) {
		UrlLookup lookup = new UrlLookup();
		UrlCheckResult result = lookup.check(context, url, 30000);
		return handleResult(url, result);
	}

	@Override
	public void notifyListeners(String url) {
		ListenerRegistry.notifyBlocked(url, currentStatus);
	}

	/**
	 * Codes -1 and 4 map to Unknown, 0 and 5 to Clean, 1 to KnownBadPage, 2 to KnownBadDomain, 3
	 * to Suspicious, 6 to Phishing and 8 to InIgnoreList. Any other code, including 9, stays
	 * Unknown.
	 */
	public static ThreatType checkUrlStatus(Context context, String url, int timeout) {
		UrlLookup lookup = new UrlLookup();
		UrlCheckResult result = lookup.check(context, url, timeout);
		ThreatType status = ThreatType.Unknown;
		switch(result.resultCode) {
		case -1:
		case 4:
			status = ThreatType.Unknown;
			break;
		case 0:
		case 5:
			status = ThreatType.Clean;
			break;
		case 1:
			status = ThreatType.KnownBadPage;
			break;
		case 2:
			status = ThreatType.KnownBadDomain;
			break;
		case 3:
			status = ThreatType.Suspicious;
			break;
		case 6:
			status = ThreatType.Phishing;
			break;
		case 8:
			status = ThreatType.InIgnoreList;
		}

		return status;
	}

	/**
	 * Unlike checkUrlStatus, here code 0 maps to Unknown and 9 maps to InBlockList. currentStatus
	 * is reset first, so an unlisted code leaves it Unknown.
	 */
	private String handleResult(String url, UrlCheckResult result) {
		Logger.logInfo("URLCheck result: " + result.resultCode);
		String optionalAction = null;
		currentStatus = ThreatType.Unknown;
		switch(result.resultCode) {
		case -1:
		case 0:
		case 4:
			currentStatus = ThreatType.Unknown;
			break;
		case 5:
			currentStatus = ThreatType.Clean;
			optionalAction = null;
			break;
		case 1:
			currentStatus = ThreatType.KnownBadPage;
			optionalAction = "use_default";
			break;
		case 2:
			currentStatus = ThreatType.KnownBadDomain;
			optionalAction = "use_default";
			break;
		case 3:
			currentStatus = ThreatType.Suspicious;
			optionalAction = "use_default";
			break;
		case 6:
			currentStatus = ThreatType.Phishing;
			optionalAction = "use_default";
			break;
		case 8:
			currentStatus = ThreatType.InIgnoreList;
			optionalAction = null;
			break;
		case 9:
			currentStatus = ThreatType.InBlockList;
			optionalAction = "use_default";
		}

		// Codes that set no action, other than 0 (that is -1, 4, 5, 8 and any unlisted code), go
		// to the checked listeners with the host, status, categories and confidence. Any veto
		// turns the action into use_default.
		if(optionalAction == null && result.resultCode != 0) {
			UrlCategory[] categories = new UrlCategory[result.categories.size()];
			if(!ListenerRegistry.notifyChecked(UrlUtils.getHost(url), currentStatus, (UrlCategory[])result.categories.toArray(categories), result.confidence)) {
				optionalAction = "use_default";
			}
		}

		// With an action pending, the ignore flag follows blockingEnabled. If no allow-listener
		// vetoes, a non-blocking resolver returns use_default, and a blocking one notifies the
		// blocked listeners and returns null. A veto also returns null.
		if(optionalAction != null) {
			UrlGuard.setIgnoreEnabled(blockingEnabled);
			if(ListenerRegistry.notifyAllowed(url, currentStatus)) {
				if(!blockingEnabled) {
					return "use_default";
				}
				notifyListeners(url);
			}
		}

		return null;
	}
}
