/*
 * Keeps one process-wide ignore list in static fields and stores it as JSON in the app-private
 * file "UrlIgnoreList". Each public method first calls initialize, which records the context and
 * loads the file the first time. Each change to entries is then saved at once by rewriting the
 * whole file. entries holds every item, and wildcardEntries holds a second reference to those
 * whose URL contains '*'. indexOf compares wildcard strings directly and reduces other strings to
 * a host for indexOfMatch.
 */
package com.obdator.engine.url;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlIgnoreList {

	/**
	 * Stays null until the first load, so it also serves as the loaded flag.
	 */
	private static ArrayList entries = null;
	/**
	 * Context from the most recent call; load and save use it to open the file.
	 */
	private static Context context;
	private static ArrayList wildcardEntries;
	
	private static void initialize(Context context) {
		UrlIgnoreList.context = context;
		
		if (entries == null) load();
	}

	/**
	 * Returns false for null or empty input and for a string that indexOf already finds; otherwise
	 * it adds the entry, saves, and returns true. Wildcard strings are kept as given, and other
	 * strings are first reduced to a host.
	 */
	public synchronized static boolean add(Context context, String urlStr, ThreatType type, boolean ignoreDomain) {
		initialize(context);
		boolean added = false;
		
		if (urlStr != null && urlStr.length() > 0) {
			if (urlStr.contains("*")) {
				wildcardEntries.add(new IgnoreEntry(urlStr, type, ignoreDomain));
			} else {
				// convert urlStr to a host name, and remove a trailing slash
				urlStr = UrlGuard.toHost(urlStr);
				int urlLen = urlStr.length();
				// For example, "site.test/" becomes "site.test".
				if (urlLen > 0 && urlStr.charAt(urlLen-1) == '/') urlStr = urlStr.substring(0, urlLen-1); 
			}
				
			Logger.logDebug("adding " + urlStr + " to ignore list - ignore domain: " + ignoreDomain);
			int idx = indexOf(context, urlStr);
			if (idx < 0) {
				entries.add(new IgnoreEntry(urlStr, type, ignoreDomain));
				added = true;
				save();
			}
		}
		return added;
	}
	
	/**
	 * Looks the string up as given and then as a host; if found, it removes that entry and the
	 * first wildcard entry whose text equals the string ignoring case.
	 */
	public synchronized static void remove(Context context, String urlStr) {
		initialize(context);
		int idx = indexOf(context, urlStr);
		if( idx < 0 ) idx = indexOf(context, UrlGuard.toHost(urlStr));
		if( idx >= 0 ) {
			entries.remove(idx); 
			for(int i=0; i<wildcardEntries.size(); i++){
				if (((IgnoreEntry)wildcardEntries.get(i)).getUrl().equalsIgnoreCase(urlStr)){
					wildcardEntries.remove(i);
					break;
				}
			}			
			save();
		}
	}
	
	/**
	 * Skips wildcard entries and ignores case. A domain entry matches its own host or any
	 * subdomain: "site.test" matches "a.site.test" (offset 2, and the character at 1 is '.') but
	 * not "badsite.test" (offset 3, and the character at 2 is 'd'). Any other entry matches the
	 * url exactly or the url with one trailing '/'.
	 */
	private synchronized static int indexOfMatch(Context context, String host, String url) {
		for( int i=0; i<entries.size(); i++ ) {
			IgnoreEntry entry = (IgnoreEntry)entries.get(i);
			if (!entry.getUrl().contains("*")){	// ignore wildcards here, that case is handled elsewhere
				if( entry.isIgnoreDomain() ) {
					String d = entry.getUrl();
					int off = host.length() - d.length();
					if( off >= 0 && host.regionMatches(true, off, d, 0, d.length()) && (off == 0 || host.charAt(off-1) == '.') ) {
						return i;
					}
				} else if( entry.getUrl().compareToIgnoreCase(url) == 0 ||
						url.compareToIgnoreCase(entry.getUrl() + "/") == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private synchronized static int findExact(Context context, String url) {
		return -1;
	}
	
	/**
	 * Returns the index of the matching entry or -1.
	 */
	public synchronized static int indexOf(Context context, String url) {
		initialize(context);
		int idx = -1;
		String host, sub;
		
		// A wildcard specification is compared directly against the stored entries
		if (url.contains("*")) {
			for(int i=0; i<entries.size(); i++){
				IgnoreEntry ie = (IgnoreEntry)entries.get(i);
				String parsedUrl = new String(url);
				if (ie.isIgnoreDomain()){
					//strip scheme if url starts with a scheme
					
					int schemeIndex = parsedUrl.indexOf("://");
					if (schemeIndex != -1 ){
						 schemeIndex += 3;
						 parsedUrl = parsedUrl.substring(schemeIndex);
					}
					
					//strip path part
					int locPathIndex = parsedUrl.indexOf('/');
					if (locPathIndex != -1 ){
						 parsedUrl = parsedUrl.substring(0, locPathIndex);
					}

					//strip prefix 'www.' if it starts with it
					if (parsedUrl.startsWith("www.")){
						parsedUrl = parsedUrl.substring(4);
					}
				}				
				if (ie.getUrl().equalsIgnoreCase(parsedUrl)) {
					return i;
				}
			}
			return idx;
		}
		
		idx = findExact(context, url);		
		if( idx < 0 ) {
			String safeCopy;
			if( url.contains("http") && url.contains("://") )
				safeCopy = url.substring(url.indexOf("://")+3);
			else safeCopy = url;
			if( safeCopy.contains("/") )
				host = safeCopy.substring(0, safeCopy.indexOf("/"));
			else host = safeCopy;
			sub = (host.startsWith("www.") ? host.substring(4) : host);

			idx = indexOfMatch(context, sub, safeCopy);
		}
		return idx;
	}
	
	public synchronized static int size(Context context) {
		initialize(context);
		return entries.size();
	}
	
	public synchronized static IgnoreEntry get(Context context, int idx) {
		initialize(context);
		return (IgnoreEntry)entries.get(idx);
	}
	
	public synchronized static void clear(Context context) {
		initialize(context);
		entries.clear();
		save();
	}
	
	/**
	 * Reads the whole file in one go, then tries the format {"array":[...]} and falls back to a
	 * plain array of strings. A missing file leaves the list empty, and bad items are logged and
	 * skipped.
	 */
	private synchronized static void load() {
		if (entries == null) {
			entries = new ArrayList();
			wildcardEntries = new ArrayList();
		}
		
		try {
		    FileInputStream fis = context.openFileInput("UrlIgnoreList");
	        byte[] data;
	        try {
	            data = new byte[fis.available()];
	            fis.read(data);
	        } finally {
	            fis.close();
	        }
	        
	        JSONArray jEntries = null;
	        JSONObject jRoot = null;	    
	        
	        String csv = new String(data);	        

			
			try {
				jRoot = new JSONObject(csv);
														
				jEntries = jRoot.getJSONArray("array");
				for (int i = 0; i < jEntries.length(); i++) {
					try {
						JSONObject jEntry = (JSONObject) jEntries.getJSONObject(i);
						IgnoreEntry entry = new IgnoreEntry(jEntry);
						entries.add(entry);
						if (entry.getUrl().contains("*"))
							wildcardEntries.add(entry);
					} catch (JSONException e) {
						Logger.logException("Corrupt item found in UrlIgnoreList array", e);
					}
				}
			} catch (JSONException e) {
				Logger.logException("Corrupt Ignore list found, try old style", e);
				try {
					// try old style file filled with quoted strings only
					JSONArray jArray = new JSONArray(csv);
					
					for (int i = 0; i < jArray.length(); i++) {
						try {
							IgnoreEntry entry = new IgnoreEntry(jArray.getString(i));
							entries.add(entry);
							if (entry.getUrl().contains("*"))
								wildcardEntries.add(entry);
						} catch (JSONException e2) {
							Logger.logException("Corrupt item found in url ignore array", e);
						}
					}							
				} catch (JSONException e2) {
					Logger.logException("Corrupt url ignore array found", e);
				}
			}
		} catch (FileNotFoundException fnfe) {
			// first time, expected
		} catch (IOException ioe) {
			Logger.logException("IOException loading Ignore list", ioe);
		}
	}
	
	/**
	 * Writes every entry, wildcards included, as an object under "array" and replaces the previous
	 * file contents.
	 */
	protected synchronized static void save() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < entries.size(); i++) {
			jsonArray.put(((IgnoreEntry)entries.get(i)).toJSON());
		}
		
		JSONObject jRoot = new JSONObject();
		try {
			jRoot.put("array", jsonArray);
		} catch (JSONException e) {
		}
		
		try {
			FileOutputStream fos = context.openFileOutput("UrlIgnoreList", Context.MODE_PRIVATE);
			try {
				fos.write(jRoot.toString().getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Logger.logException("FileNotFoundException writing UrlIgnoreList", e);
		} catch (IOException e) {
			Logger.logException("IOException writing UrlIgnoreList", e);				
		}

	}
	
}
