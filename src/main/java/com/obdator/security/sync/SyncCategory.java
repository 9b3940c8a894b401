package com.obdator.security.sync;

/**
 * Plain constants; their order fixes ordinal(), so reordering changes those values.
 */
public enum SyncCategory {
	BASE,
	DEVICE,
	FOLDERS,
	LOCAL,
	MAGIC,
	PICTURES
}
