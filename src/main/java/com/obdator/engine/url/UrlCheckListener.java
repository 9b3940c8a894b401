/*
 * Callback interface that ListenerRegistry uses to report allowed, blocked and checked URLs;
 * returning false acts as a veto.
 */
package com.obdator.engine.url;

public interface UrlCheckListener {
	boolean onUrlAllowed(String url, ThreatType threatType);
	void onUrlBlocked(String url, ThreatType threatType);
	boolean onUrlChecked(String url, ThreatType threatType, UrlCategory[] categories, int confidence);
}
