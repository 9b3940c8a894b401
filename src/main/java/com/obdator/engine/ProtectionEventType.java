package com.obdator.engine;

/**
 * Event kinds grouped by shield. Inserting a constant changes the ordinal() of every later one,
 * which matters wherever ordinals are stored or compared.
 */
public enum ProtectionEventType {
	UNCLASSIFIED,

	// File System Shield event types
	FSS_FILE_DOWNLOADED,	// Event for when a file is detected as downloaded.
	FSS_SCAN_START, 		// When a scan request has been initiated for the file.
	FSS_DETECTION, 			// When a threat is detected.
	FSS_SCAN_COMPLETE,		// After a scan has completed and results are available.

	// Install Shield event types
	PACKAGE_ADDED,			// Event for when a package is detected as added (installed).
	PACKAGE_REPLACED, 		// Event for when a package is detected as replaced (updated).
	PACKAGE_UNINSTALLED,	// Event for when a package is detected as having been uninstalled.
	IS_SCAN_START,			// When a scan request has been initiated for the package item.
	IS_DETECTION, 			// When a threat has been detected for the package item.
	IS_SCAN_COMPLETE,		// After a scan has completed and results are available.

	// Execution Shield event types
	ES_APP_STARTED,			// Event when an application package is being started
	ES_SCAN_START,			// When a scan request has been initiated for package file (APK)
	ES_DETECTION,			// When a threat has been detected for package file (APK)
	ES_SCAN_COMPLETE,		// After a scan has completed and results are available
	
	// Intrusion Shield event types
	USBDBG_DETECTION,		// When device's USB Debugging setting changes
	UNKSRC_DETECTION,		// When device's Unknown Sources setting changes
	DIALER_DETECTION,		// When a number is dialed
	
	// Async System Scan event types
	ASYNC_SYSSCAN_STARTED,
	ASYNC_SYSSCAN_CANCELED,
	ASYNC_SYSSCAN_COMPLETE
}
