/*
 * Holds one block-list entry, a URL and a flag for whole-domain matching, parsed from a JSON
 * object.
 */
package com.obdator.engine.url;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockListEntry {
	private String url;
	private boolean blockDomain = false;

	protected BlockListEntry(JSONObject jobj) {
		parseJson(jobj);
	}

	public String getUrl() {
		return url;
	}

	public boolean isBlockDomain() {
		return blockDomain;
	}

	/**
	 * A missing url leaves url null, and BlockList then skips the entry. A missing or non-boolean
	 * blockDomain falls back to false. A null object leaves both fields at their defaults.
	 */
	protected synchronized void parseJson(JSONObject obj) {
		if (obj != null) {
			try {
				url = obj.getString("url");
				try {
					blockDomain = obj.getBoolean("blockDomain");
				} catch (JSONException e) {
					blockDomain = false;
				}
			} catch (JSONException e) {
				Logger.logException("fromJSON - JSONException: ", e);
			}
		}
	}
}
