package com.obdator.security.sync;

import java.util.HashSet;

/**
 * Plain holder for a set of pending paths, byte counts and a start time.
 */
class SyncProgress
{
	final HashSet pendingPaths = new HashSet();
	
	long bytesTotal;
	long bytesDone;
	
	long startTime;
}
