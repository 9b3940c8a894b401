/*
 * Holds one ignore-list item: a URL, host or wildcard pattern, its threat type, and whether the
 * whole domain is ignored. Entries are made from a plain string (old list format), from explicit
 * fields, or from a JSON object. toJSON writes the same keys url, type and ignoreDomain that
 * fromJSON reads back.
 */
package com.obdator.engine.url;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnoreEntry {
	private String url;
	private ThreatType type = ThreatType.KnownBadPage;
	private boolean ignoreDomain = false;
	
	
	/** Create an ignore entry from a plain URL string (old list format) */
	protected IgnoreEntry(String url) {
		ignoreDomain = false;
		type = ThreatType.KnownBadPage;
		this.url = url.toLowerCase();
	}
	
	 /**
	  * When the domain is ignored and the text has no '*', only the part before the first '/' is
	  * kept; "site.test/a/b" becomes "site.test". Wildcard patterns are kept whole. Every form is
	  * lowercased.
	  */
	 protected IgnoreEntry(String url, ThreatType type, boolean ignoreDomain) {
		if (!url.contains("*")) {
			if (ignoreDomain) {
				if (url.contains("/"))
					this.url = url.substring(0, url.indexOf("/")).toLowerCase();
				else this.url = url.toLowerCase();
			} else this.url = url.toLowerCase();
		} else this.url = url.toLowerCase();
				
		this.type = type;
		this.ignoreDomain = ignoreDomain;
	}
	
	protected IgnoreEntry(JSONObject entry) {
		fromJSON(entry);
	}
	 
	public String getUrl() { return url; }
	public ThreatType getType() { return type; }
	public boolean isIgnoreDomain() { return ignoreDomain; }
	
	/**
	 * Unlike the constructors, this does not lowercase the url. A missing ignoreDomain defaults to
	 * false. An unknown type code gives null from fromCode. If url or type is missing, the fields
	 * not yet set keep their previous values.
	 */
	protected synchronized void fromJSON(JSONObject jEntry) {
		if (jEntry != null) {
			try{
				url = jEntry.getString("url");
				type = ThreatType.fromCode(jEntry.getInt("type"));
				try {
					ignoreDomain = jEntry.getBoolean("ignoreDomain");
				} catch (JSONException e) {
					ignoreDomain = false;
				}
			} catch (JSONException e) {
				Logger.logException("fromJSON - JSONException: ", e);
			}
	    }
	}

	/**
	 * Returns null if any value cannot be put.
	 */
	protected synchronized JSONObject toJSON() {
		JSONObject jEntry = null;
		try {
			jEntry = new JSONObject();
			jEntry.put("url", url);
			jEntry.put("type", type.getCode());
			jEntry.put("ignoreDomain", ignoreDomain);
		} catch (JSONException e) {
			Logger.logException("toJSON - JSONException: ", e);
			jEntry = null;
		}
		return jEntry;
	}

	
}
