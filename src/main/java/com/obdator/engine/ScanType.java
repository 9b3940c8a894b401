/*
 * Scan modes: ASYNC_SCAN and APPINFO_SCAN are batched, and the SYNC types scan at once.
 */
package com.obdator.engine;

enum ScanType {

	ASYNC_SCAN, APPINFO_SCAN, SYNC_SCAN, SYNC_FSS, SYNC_IS, SYNC_ES
}
