package com.obdator.security.sync;

/**
 * Enum listing the sync actions SYNC, UNSYNC and STARTSYNC.
 */
enum SyncAction
{
	SYNC,
	UNSYNC,
	STARTSYNC;
}
