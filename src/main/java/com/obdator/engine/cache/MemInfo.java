/*
 * Holds memory figures in kilobytes; available memory is free plus cached.
 */
package com.obdator.engine.cache;

class MemInfo {
	int totalKb = 0;
	int freeKb = 0;
	int cachedKb = 0;

	public int getAvailKb() {
		return freeKb + cachedKb;
	}

	public int getTotalKb() {
		return totalKb;
	}
}
