/*
 * Answers whether a URL matches an entry of a block list read from the app-private file
 * UrlBlockList, returning the matching entry's index or -1. findBlockIndex calls init first, which
 * stores the context and loads the list on first use. URLs containing '*' are compared against
 * every entry directly, or as a bare host for domain entries. Other URLs are split into host and
 * protocol-less URL and handed to findEntryIndex. The lists live in static fields shared by all
 * callers.
 */
package com.obdator.engine.url;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockList {
	private static Context context;
	private static ArrayList entries;
	private static ArrayList wildcardEntries;
	
	/**
	 * The context is replaced on every call, but the file is read only while entries is still
	 * null. A missing or corrupt file therefore leaves an empty or partial list that these methods
	 * never reload.
	 */
	private static void init(Context ctx) {
		BlockList.context = ctx;
		if(BlockList.entries == null) {
			loadBlockList();
		}
	}
	
	/**
	 * Scans in list order and returns the first match among entries without '*'. Domain entries
	 * match when host ends with the entry text, ignoring case; entry example.com matches host
	 * ads.example.com. Other entries must equal the protocol-less URL ignoring case, or equal it
	 * minus one trailing slash, so entry a.com/x matches a.com/x/.
	 */
	private static synchronized int findEntryIndex(Context ctx, String host, String url) {
		int index = -1;
		for (int i = 0; i < BlockList.entries.size(); i++) {
			BlockListEntry entry = (BlockListEntry) BlockList.entries.get(i);
			if(!entry.getUrl().contains("*")) {
				if(entry.isBlockDomain()) {
					// If the entry is longer than host, the start offset is negative and
					// regionMatches returns false.
					if(host.regionMatches(true, host.length() - entry.getUrl().length(), entry.getUrl(), 0, entry.getUrl().length())) {
						index = i;
						break;
					}
				} else if(entry.getUrl().compareToIgnoreCase(url) == 0 || url.compareToIgnoreCase(entry.getUrl() + "/") == 0) {
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
	
	/**
	 * Always returns -1, so findBlockIndex always goes on to findEntryIndex.
	 */
	private static synchronized int findEntryIndexStub(Context ctx, String host) {
		return -1;
	}
	
	public static synchronized int findBlockIndex(Context ctx, String url) {
		int index = -1;
		String noProtocolUrl;
		init(ctx);
		if(url.contains("*")) {
			for (int i = 0; i < BlockList.entries.size(); i++) {
				BlockListEntry entry = (BlockListEntry) entries.get(i);
				String u = new String(url);
				if(entry.isBlockDomain()) {
					int idx = u.indexOf("://");
					if(idx != -1) {
						idx += 3;
						u = u.substring(idx);
					}
					u = (idx = u.indexOf('/')) == -1 ? u : u.substring(0, idx);
					if(u.startsWith("www.")) {
						u = u.substring(4);
					}
				}
				if(entry.getUrl().equalsIgnoreCase(u)) {
					index = i;
					break;
				}
			}
		} else if((index = findEntryIndexStub(ctx, url)) == -1) {
			if(url.contains("://")) {
				noProtocolUrl = url.substring(url.indexOf("://") + 3);
			} else {
				noProtocolUrl = url;
			}

			String host;
			if(noProtocolUrl.contains("/")) {
				host = noProtocolUrl.substring(0, noProtocolUrl.indexOf("/"));
			} else {
				host = noProtocolUrl;
			}
			
			index = findEntryIndex(ctx, host, noProtocolUrl);
		}

		return index;
	}
	
	/**
	 * Parses a JSON object whose "array" field holds the entries. An item without a url is
	 * skipped, a corrupt item is logged and skipped, and a corrupt root keeps whatever was added
	 * before it. A missing file is ignored silently. Entries whose url contains '*' are also added
	 * to wildcardEntries.
	 */
	private static synchronized void loadBlockList() {
		if(BlockList.entries == null) {
			BlockList.entries = new ArrayList();
			BlockList.wildcardEntries = new ArrayList();
		}

		try {
			FileInputStream stream = context.openFileInput("UrlBlockList");
			byte[] bufferArray;
			try {
				// The buffer is sized from available() and filled by a single read call.
				bufferArray = new byte[stream.available()];
				stream.read(bufferArray);
			} finally {
				stream.close();
			}
			// The bytes are decoded with the platform default charset.
			String fileContents = new String(bufferArray);

			try {
				JSONObject root = new JSONObject(fileContents);
				JSONArray array = root.getJSONArray("array");
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject item = array.getJSONObject(i);
						BlockListEntry entry = new BlockListEntry(item);
						if(entry.getUrl() == null) {
							continue;
						}
						entries.add(entry);
						if(entry.getUrl().contains("*")) {
							wildcardEntries.add(entry);
						}
					} catch (JSONException e) {
						Logger.logException("Corrupt item found in UrlBlockList array", e);
					}
				}
			} catch (JSONException e) {
				Logger.logException("Corrupt Block list found, try old style", e);
			}
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			Logger.logException("IOException loading Block list", e);
		}
	}
}
