/*
 * Keeps a process-wide list of UrlCheckListener objects and passes URL check events to them in
 * registration order. Every access synchronizes on the list, so listeners are called while that
 * lock is held. A listener that throws is logged and removed, and the loop index steps back so the
 * next listener is not skipped.
 */
package com.obdator.engine.url;

import java.util.ArrayList;

final class ListenerRegistry {
	private static final ArrayList listeners;
	
	static {
		listeners = new ArrayList();
	}
	
	public static void addListener(UrlCheckListener listener) {
		synchronized (listeners) {
			// Null listeners are ignored, and so are listeners already present by equals.
			if((listener != null) && (listeners.indexOf(listener) < 0)) {
				listeners.add(listener);
			}
		}
	}
	
	public static void removeListener(UrlCheckListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Returns false as soon as one listener returns false, and later listeners are not called.
	 * With no listeners it returns true.
	 */
	protected static boolean notifyAllowed(String url, ThreatType threatType) {
		int i = 0;
		boolean result = true;
		synchronized (listeners) {
			for(; i < listeners.size(); i++) {
				try {
					if((!((UrlCheckListener)listeners.get(i)).onUrlAllowed(url, threatType))) {
						result = false;
						break;
					}
				} catch (Exception e) {
					Logger.logException("Bad secure web browsing listener encountered", e);
					listeners.remove(i);
					i--;
				}
			}
		}
		
		return result;
	}
	
	protected static void notifyBlocked(String url, ThreatType threatType) {
		synchronized (listeners) {
			for(int i = 0; i < listeners.size(); i++) {
				try {
					((UrlCheckListener)listeners.get(i)).onUrlBlocked(url, threatType);
				} catch (Exception e) {
					Logger.logException("Bad secure web browsing listener encountered", e);
					listeners.remove(i);
					i--;
				}
			}
		}
	}
	
	/**
	 * Each listener's answer replaces the running result, and a false stops the loop before the
	 * next listener. The method returns true only if every listener reached returned true, and
	 * true for an empty list. A listener that throws leaves the result unchanged.
	 */
	protected static boolean notifyChecked(String url, ThreatType threatType, UrlCategory[] categories, int confidence) {
		int i = 0;
		boolean result = true;
		synchronized (listeners) {
			for(; i < listeners.size(); i++) {
				try {
					if((!result)) {
						break;
					} else {
						result = ((UrlCheckListener)listeners.get(i)).onUrlChecked(url, threatType, categories, confidence);
					}
				} catch (Exception e) {
					Logger.logException("Bad secure web browsing listener encountered", e);
					listeners.remove(i);
					i--;
				}
			}
		}
		
		return result;
	}
}
