/*
 * Holds the scale and power-of-two sample size that ThumbnailLoader computes.
 */
package com.obdator.security.browser;

class SampleSettings {
	
	float scale;
	int sampleSize;
	final ThumbnailLoader loader;

	SampleSettings(ThumbnailLoader loader) {
		
		this.loader = loader;
	}

}
