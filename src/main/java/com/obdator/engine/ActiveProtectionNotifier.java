/*
 * Fans out protection events to the ActiveProtectionListener objects held in one static list
 * shared across the process. Callers register with addListener and removeListener. Engine code in
 * the same package calls the protected notify methods, and each one walks the list under its lock
 * and calls the matching callback. A listener that throws any Exception during a callback is
 * logged and dropped, so it gets no later events unless it is added again. Callbacks run while the
 * lock is held, so another thread calling addListener or removeListener waits until the loop ends.
 */
package com.obdator.engine;

import java.util.ArrayList;

public class ActiveProtectionNotifier { 
	/**
	 * Raw list of ActiveProtectionListener objects that also serves as the lock for every method
	 * here; listeners receive events in the order they were registered.
	 */
	private static final ArrayList listeners = new ArrayList();
	
	/**
	 * A listener already registered is not added again.
	 */
	public static void addListener(ActiveProtectionListener listener) {
		synchronized (listeners) {
			// indexOf compares with equals, so a listener that equals one already in the list is
			// treated as registered.
			if (listeners.indexOf(listener) < 0) {
				listeners.add(listener);
			}
		}
	}
	
	public static void removeListener(ActiveProtectionListener listener) {
		synchronized (listeners) {
			// Removes the first entry equal to the listener and does nothing if there is none.
			listeners.remove(listener);
		}
	}
	
	protected static void notifyScanStarted(String path, String shieldName) {
		synchronized (listeners) {
			// The index loop reads size on every pass, so a removal inside the loop shortens the
			// walk.
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onScanStarted(path, shieldName);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					// Removing at i shifts later listeners down one place, and decrementing i
					// makes the next pass visit the listener that moved into slot i. Example: with
					// three listeners, if the one at index 1 throws, it is removed, i becomes 0
					// and then 1 again, which now holds the former third listener.
					listeners.remove(i--);
				}
			}
		}
	}
	
	/**
	 * Uses the same deliver-and-drop loop as notifyScanStarted.
	 */
	protected static void notifyScanComplete(String path, String shieldName) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onScanComplete(path, shieldName);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
	
	protected static void notifyThreatDetected(String path, String shieldName, DefinitionMetadata metadata) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onThreatDetected(path, shieldName, metadata);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
	
	protected static void notifyAppInstalled(String packageName) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onAppInstalled(packageName);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}		
	}
	
	protected static void notifyAppRemoved(String packageName) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onAppRemoved(packageName);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
	
	/**
	 * All listeners get the same array instance, so a change one listener makes to it is visible
	 * to the listeners after it.
	 */
	protected static void notifyItemsFound(MalwareFoundItemFile[] items) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onItemsFound(items);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
	
	protected static void notifyThreatCleared(String path, String shieldName, DefinitionMetadata metadata) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onThreatCleared(path, shieldName, metadata);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
	
	protected static void notifyAppReplaced(String packageName) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onAppReplaced(packageName);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
	
	protected static void notifyUnknownSourcesChanged(boolean enabled) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onUnknownSourcesChanged(enabled);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
	
	protected static void notifyUsbDebugChanged(boolean enabled) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					((ActiveProtectionListener)listeners.get(i)).onUsbDebugChanged(enabled);
				} catch (Exception e) {
					EngineLog.debug("Bad active protection listener encountered", e);
					listeners.remove(i--);
				}
			}
		}
	}
}
