package com.obdator.engine;

/**
 * Callbacks run synchronously on the notifying thread while ActiveProtectionNotifier holds its
 * listener lock. A callback that waits on another thread needing that lock will deadlock. A
 * listener that throws an Exception is removed and gets no further events. onItemsFound passes the
 * same array instance to every listener.
 */
public interface ActiveProtectionListener {
	/**
	 * Method used to notify that an application package (".apk") has been installed
	 * @param packageName the name of the package installed 
	 */
	void onAppInstalled(String packageName);
	
	/**
	 * Method used to notify that an application package (".apk") has been replaced
	 * @param packageName the name of the package replaced 
	 */
	void onAppReplaced(String packageName);
	
	/**
	 * Method used to notify that an application package (".apk") has been removed or uninstalled
	 * @param packageName the name of the package removed 
	 */
	void onAppRemoved(String packageName);
	
	/**
	 * Callback used to notify that a scan has started
	 * @param path fully qualified path of item beginning scan
	 * @param shieldName name of reporting shield
	 */
	void onScanStarted(String path, String shieldName);
	
	/**
	 * Callback used to notify that a scan has completed
	 * @param path fully qualified path of item that completed scan
	 * @param shieldName name of reporting shield
	 */
	void onScanComplete(String path, String shieldName);
	
	/**
	 * Callback used to notify that a scan has detected a threat
	 * @param path fully qualified path of item detected as a threat
	 * @param shieldName name of reporting shield
	 * @param metadata metadata that describes the malware detected
	 */
	void onThreatDetected(String path, String shieldName, DefinitionMetadata metadata);
	
	/**
	 * Callback used to notify that a scan has detected and removed a threat.
	 * @param path fully qualified path of item detected as a threat
	 * @param shieldName name of reporting shield
	 * @param metadata metadata that describes the malware detected
	 */
	void onThreatCleared(String path, String shieldName, DefinitionMetadata metadata);
	
	/**
	 * Callback used to notify that a scan has detected threats
	 * @param items array of detected threats
	 */
	void onItemsFound(MalwareFoundItemFile[] items);
	
	/**
	 * Callback used to notify when the current USB debugging state changes
	 * @param enabled reported USB debugging state
	 */
	void onUsbDebugChanged(boolean enabled);
	
	/**
	 * Callback used to notify when the current unknown sources state changes
	 * @param enabled reported unknown sources state
	 */
	void onUnknownSourcesChanged(boolean enabled);
}
