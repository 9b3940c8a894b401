/*
 * Decides a result code for one URL by checking, in order, a temporary in-memory ignore list, the
 * persistent ignore list, the block list and a fixed set of vendor hosts, and only then asking a
 * ResultSource. A static list of hosts being checked stops concurrent duplicate lookups. Static
 * result and expiry maps supply cached results up to an hour old. Any check that reaches the
 * lookup stage also purges stale cache entries, at most once an hour.
 */
package com.obdator.engine.url;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class UrlLookup {
	/**
	 * Maps a host to its absolute expiry time in milliseconds.
	 */
	private static HashMap ignoreList;
	private static final List trustedHosts;
	private static ArrayList inProgressHosts;
	static HashMap resultCache;
	static HashMap cacheExpiry;
	private static Long lastPurge;
	private static Object lock;
	/**
	 * Overwritten on each check call with the URL minus scheme, query and one trailing slash.
	 */
	String host;
	
	/**
	 * The checker receives this instance, so it has access to host as set by the current check.
	 */
	private ResultSource resultSource = new HttpUrlChecker(this);
	
	public UrlLookup() {}
	
	static {
		UrlLookup.ignoreList = new HashMap();
		trustedHosts = Arrays.asList(new String[]{"downloads.vendor.example", "www.vendor.example", "vendor.example"});
		UrlLookup.inProgressHosts = new ArrayList();
		UrlLookup.resultCache = new HashMap();
		UrlLookup.cacheExpiry = new HashMap();
		UrlLookup.lastPurge = new Date().getTime();
		UrlLookup.lock = new Object();
	}
	
	public UrlCheckResult check(Context context, String url, int timeOutMillis) {
		boolean result = false;
		UrlCheckResult uLResult = new UrlCheckResult(this);
		if (url.contains("http") && url.indexOf("://") >= 0) {
			host = url.substring(url.indexOf("://")+3);
		} else {
			host = url;
		}
		int idx = host.indexOf('?');
		if(idx >= 0) {
			host = host.substring(0, idx);
		}
		if(host.length() > 0 && host.charAt(host.length() - 1) == '/') {
			host = host.substring(0, host.length() - 1);
		}
		if(host.length() == 0) {
			uLResult.resultCode = 0;
			return uLResult;
		}
		
		uLResult = checkIgnoreList(host, uLResult);
		if(uLResult.resultCode == 8) {
			return uLResult;
		}
		if(UrlIgnoreList.indexOf(context, url) >= 0) {
			uLResult.resultCode = 8;
			return uLResult;
		}
	
		// The block list gets the original URL, not the trimmed host; a match gives code 9.
		if(BlockList.findBlockIndex(context, url) >= 0) {
			uLResult.resultCode = 9;
			return uLResult;
		}
		
		String hostToCheck = host;
		int firstSlashIndex = host.indexOf('/');
		if(firstSlashIndex > 0) {
			hostToCheck = host.substring(0, firstSlashIndex);
		}
		// trusted hosts are not looked up
		if(trustedHosts.contains(hostToCheck)) {
			// Returns the fresh result with whatever code its constructor set.
			return uLResult;
		}

		// A second concurrent check of the same trimmed host returns the fresh result at once
		// rather than waiting.
		synchronized (inProgressHosts) {
			if(inProgressHosts.indexOf(host) >= 0) {
				Logger.logDebug("Already checking: " + host);
				return uLResult;
			} else {
				inProgressHosts.add(host);
			}
		}

		try {
			synchronized (resultCache) {
				// A cache hit needs an entry for this host whose stamp is within the last hour
				// (3,600,000 ms). A cached -1 is not accepted and leads to a new remote check.
				if (resultCache.containsKey(host) && (Long) cacheExpiry.get(host) >= (new Date().getTime() - 3600000L)) {
					Logger.logDebug("Result for " + host + " found in cache");
					uLResult = (UrlCheckResult) resultCache.get(host);
					if(uLResult.resultCode != -1) {
						result = true;
					}
				}
			}
			if(!result) {
				uLResult = resultSource.performCheck(context, timeOutMillis);
			}
		} finally {
			// Runs even when performCheck throws, so a failed lookup does not block later checks
			// of that host.
			synchronized(inProgressHosts) {
				inProgressHosts.remove(host);
			}
		}
		
		Date nowDate = new Date();
		// Purges at most once an hour. Keys older than an hour are collected first and removed
		// after the scan, so the key set is not changed while it is being iterated.
		synchronized(lock) {
			Long purgeBeforeTime = nowDate.getTime() - 3600000L;
			if(lastPurge < purgeBeforeTime) {
				Logger.logDebug("purging URL result cache");
				synchronized(resultCache) {
					ArrayList purgeList = new ArrayList();
					Iterator iterator = cacheExpiry.keySet().iterator();

					while(iterator.hasNext()) {
						String listEntryUrl = (String)iterator.next();
						Long listEntryExpiryTime = (Long)cacheExpiry.get(listEntryUrl);
						if(listEntryExpiryTime < purgeBeforeTime) {
							purgeList.add(listEntryUrl);
							Logger.logDebug("purging URL cache result for: " + listEntryUrl);
						}
					}

					iterator = purgeList.iterator();

					while(iterator.hasNext()) {
						String listEntryUrl = (String)iterator.next();
						cacheExpiry.remove(listEntryUrl);
						resultCache.remove(listEntryUrl);
					}
				}

				lastPurge = nowDate.getTime();
			}
		}

		return uLResult;
	}
	
	/**
	 * Returns code 8 while the host's expiry lies in the future, returning before any sweep.
	 * Otherwise an expired entry for the host is removed, and every other expired entry is swept
	 * too, so stale hosts do not pile up.
	 */
	private UrlCheckResult checkIgnoreList(String host, UrlCheckResult result) {
		synchronized (ignoreList) {
			Long expiryTime = (Long) ignoreList.get(host);
			long now = new Date().getTime();
			if(expiryTime != null) {
				Logger.logDebug("URL present in temporary ignore list");
				if(now < expiryTime) {
					Logger.logDebug("url on temporary ignore list.");
					result.resultCode = 8;
					return result;
				} else {
					Logger.logDebug("temporary ignore expired, remove from list.");
					ignoreList.remove(host);
				}
			} else {
				Logger.logDebug("URL not in temporary ignore list.");
			}

			Iterator i = ignoreList.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				if(now > (Long) e.getValue()) {
					i.remove();
				}
			}

			return result;
		}

	}
	
	/**
	 * Drops one trailing slash so keys match the trimmed host used by check. A repeat call resets
	 * the expiry to now plus addDuration rather than extending it. An empty host makes charAt
	 * throw StringIndexOutOfBoundsException.
	 */
	public static void addToIgnoreList(String host, Long addDuration) {
		if(host.charAt(host.length() - 1) == '/') {
			host = host.substring(0, host.length() - 1);
		}

		Logger.logDebug("adding " + host + " to temporary ignore list");
		synchronized (ignoreList) {
			if((Long)ignoreList.get(host) == null) {
				ignoreList.put(host, (new Date().getTime()) + addDuration);
			} else {
				ignoreList.put(host, (new Date().getTime()) + addDuration);
			}
		}
	}
}
